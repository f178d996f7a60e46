/*
 * On pull-down it resets pageIndex to 1 before starting the activity's load Runnable on a new
 * thread, so the handler replaces the list rather than appending.
 */
package com.mitarel.android.activity;

import com.mitarel.android.view.pullview.PullToRefreshListView;

/**
 * 下拉刷新：从第1页重新取
 */
public class PartakeAuctionRefreshListener implements PullToRefreshListView.OnRefreshListener {

	PartakeAuctionListActivity activity;

	public PartakeAuctionRefreshListener(PartakeAuctionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshListView refreshView) {
		activity.pageIndex = 1;
		new Thread(activity.loadRunnable).start();
	}
}
