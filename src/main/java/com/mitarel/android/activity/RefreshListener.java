/*
 * Starts a fresh RefreshDetailTask on each pull-down; an AsyncTask can run only once, so a new one
 * is needed every time.
 */
package com.mitarel.android.activity;

import com.mitarel.android.view.pullview.PullToRefreshListView;

/**
 * 下拉刷新详情页
 */
public class RefreshListener implements PullToRefreshListView.OnRefreshListener {

	DealAuctionActivity activity;

	public RefreshListener(DealAuctionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshListView refreshView) {
		new RefreshDetailTask(activity).execute();
	}
}
