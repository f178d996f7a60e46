/*
 * Starts a new thread running the fragment's refresh runnable on each pull-to-refresh; the
 * handler's message 0 or 1 ends the refreshing state.
 */
package com.mitarel.android.fragment;

import com.mitarel.android.view.pullview.PullToRefreshListView;

public class HotListRefreshListener implements PullToRefreshListView.OnRefreshListener {

	HotListFragment fragment;

	public HotListRefreshListener(HotListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshListView refreshView) {
		new Thread(fragment.refreshRunnable).start();
	}
}
