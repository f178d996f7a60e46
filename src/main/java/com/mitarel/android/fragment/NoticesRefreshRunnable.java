/*
 * Reloads page 1, so the handler clears noticesList before adding the fetched rows.
 */
package com.mitarel.android.fragment;

/**
 * 下拉刷新：重新取第1页
 */
public class NoticesRefreshRunnable implements Runnable {

	NoticesListFragment fragment;

	public NoticesRefreshRunnable(NoticesListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		NoticesLoadRunnable.load(fragment, 1);
	}
}
