/*
 * Always reloads page 1, which makes the handler clear hotList before adding rows.
 */
package com.mitarel.android.fragment;

/**
 * 下拉刷新：重新取第1页
 */
public class HotListRefreshRunnable implements Runnable {

	HotListFragment fragment;

	public HotListRefreshRunnable(HotListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		HotListLoadRunnable.load(fragment, 1);
	}
}
