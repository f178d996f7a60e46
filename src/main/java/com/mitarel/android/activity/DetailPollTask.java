/*
 * Runs on the main thread once per second while the detail screen is active. It updates the
 * remaining-time text from the dinner's end time, corrected by the server offset. Every tenth run
 * it starts a background refresh of the dinner and its bids. The chain stops itself by not
 * rescheduling once the activity is inactive.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.FileUtil;

/**
 * 打开期间在主线程每秒走一次：更新剩余时间，每10秒在后台刷新饭局与出价
 */
public class DetailPollTask implements Runnable {

	AuctionDetailActivity activity;
	int ticks = 0;

	public DetailPollTask(AuctionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isActive) {
			return;
		}
		// For example, an end time of 100000, a current time of 90000 and an offset of 500 leave
		// 10500 ms.
		long left = activity.auction.getTime() - System.currentTimeMillis() + AppConfig.serverTimeOffset;
		if (left > 0 && activity.auction.getStatus() <= 20003) {
			activity.timeLeftText.setText(" 离结束还有：" + FileUtil.formatTimeLeft(left));
		} else {
			activity.timeLeftText.setText("当前竞拍已结束");
		}
		// Counting runs rather than clock time sets the refresh cadence, roughly every 10 seconds.
		if (++ticks % 10 == 0) {
			new Thread(activity.refreshTask).start();
		}
		// It reschedules itself through the detail handler, so the chain only continues while each
		// run gets this far.
		activity.handler.postDelayed(this, 1000);
	}
}
