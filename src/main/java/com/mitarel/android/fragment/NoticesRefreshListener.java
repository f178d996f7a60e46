/*
 * On each pull-to-refresh, starts a fresh thread running the fragment's refresh runnable; message
 * 0 or 1 later ends the refresh indicator.
 */
package com.mitarel.android.fragment;

import com.mitarel.android.view.pullview.PullToRefreshListView;

public class NoticesRefreshListener implements PullToRefreshListView.OnRefreshListener {

	NoticesListFragment fragment;

	public NoticesRefreshListener(NoticesListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshListView refreshView) {
		new Thread(fragment.refreshRunnable).start();
	}
}
