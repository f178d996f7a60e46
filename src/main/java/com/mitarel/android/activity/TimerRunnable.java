/*
 * Loops on its own thread, posting countdownTask to the activity's handler about once a second
 * until isRunning is false or the thread is interrupted.
 */
package com.mitarel.android.activity;

/**
 * 计时器：页面在时每秒让主线程倒计时一次
 */
public class TimerRunnable implements Runnable {

	DealAuctionActivity activity;

	public TimerRunnable(DealAuctionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (activity.isRunning) {
			activity.handler.post(activity.countdownTask);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
