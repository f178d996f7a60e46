/*
 * Starts the detail refresh task on a new thread when the list is pulled down.
 */
package com.mitarel.android.activity;

import com.mitarel.android.view.pullview.PullToRefreshListView;

/**
 * 下拉刷新饭局详情
 */
public class DetailRefreshListener implements PullToRefreshListView.OnRefreshListener {

	AuctionDetailActivity activity;

	public DetailRefreshListener(AuctionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshListView view) {
		// A new thread is needed because the refresh task makes network calls synchronously.
		new Thread(activity.refreshTask).start();
	}
}
