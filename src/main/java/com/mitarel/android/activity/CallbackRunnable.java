/*
 * Posted by CountdownRunnable at zero. It shows the auction as ended and reloads the detail to
 * pick up the new status.
 */
package com.mitarel.android.activity;

/**
 * 竞拍时间到：刷新页面取新的状态
 */
public class CallbackRunnable implements Runnable {

	DealAuctionActivity activity;

	public CallbackRunnable(DealAuctionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.timeLeftText.setText(" 竞拍已结束");
		new RefreshDetailTask(activity).execute();
	}
}
