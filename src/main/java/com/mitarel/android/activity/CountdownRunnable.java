/*
 * Updates the remaining-time label on each run, using the auction's end time and the server time
 * offset. At zero it stops further updates and posts the end callback.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.FileUtil;

/**
 * 每秒更新剩余时间，到时停止计时并刷新页面
 */
public class CountdownRunnable implements Runnable {

	DealAuctionActivity activity;

	public CountdownRunnable(DealAuctionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isRunning) {
			return;
		}
		// The time left is endtime minus now plus serverTimeOffset. For example, an end 90000 ms
		// ahead with an offset of 0 leaves 90000 ms to format.
		long left = (Long) activity.auctionValue.get("endtime") - System.currentTimeMillis()
				+ AppConfig.serverTimeOffset;
		if (left > 0) {
			activity.timeLeftText.setText(" 离拍卖结束还有：" + FileUtil.formatTimeLeft(left));
		} else {
			// isRunning is cleared first, so any later run returns at once instead of posting
			// again.
			activity.isRunning = false;
			activity.handler.post(activity.callbackTask);
		}
	}
}
