/*
 * Re-fetches the dinner and the first bid page on the calling thread, then posts message 3 so the
 * pull-to-refresh indicator stops.
 */
package com.mitarel.android.activity;

/**
 * 重新取饭局信息与第一页出价，完成后handler的3
 */
public class DetailRefreshTask implements Runnable {

	AuctionDetailActivity activity;

	public DetailRefreshTask(AuctionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new DetailInitTask(activity).run();
		DetailLoadDataTask.load(activity, 1);
		// Sent last, so the handler receives it after the info and page messages this thread
		// queued before it.
		activity.handler.sendEmptyMessage(3);
	}
}
