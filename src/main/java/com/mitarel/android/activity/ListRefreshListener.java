/*
 * Restarts the auction list from page 1 on pull-down and runs, on a new thread, the loader that
 * matches the activity's industryId.
 */
package com.mitarel.android.activity;

import com.mitarel.android.view.pullview.PullToRefreshListView;

/**
 * 下拉刷新：从第1页重新取
 */
public class ListRefreshListener implements PullToRefreshListView.OnRefreshListener {

	AuctionListActivity activity;

	public ListRefreshListener(AuctionListActivity activity) {
		this.activity = activity;
	}

	// 列表的加载任务，依industryId
	static Runnable task(AuctionListActivity a) {
		// 0 selects the default or search loader, 1 the nearby loader, and any other value the
		// per-industry loader.
		return a.industryId == 0 ? a.loadDefaultTask : a.industryId == 1 ? a.loadIndustryOneTask : a.loadIndustryTask;
	}

	@Override
	public void onRefresh(PullToRefreshListView refreshView) {
		// The page is reset before the thread starts, so the loader reads 1.
		activity.page = 1;
		new Thread(task(activity)).start();
	}
}
