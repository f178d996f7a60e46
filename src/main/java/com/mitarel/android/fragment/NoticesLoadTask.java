/*
 * Loads page 1 on an AsyncTask background thread; the result reaches the screen only through the
 * fragment's handler, so doInBackground returns null.
 */
package com.mitarel.android.fragment;

import android.os.AsyncTask;

/**
 * 显示缓存后或登录后重新取第1页
 */
public class NoticesLoadTask extends AsyncTask {

	NoticesListFragment fragment;

	public NoticesLoadTask(NoticesListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		NoticesLoadRunnable.load(fragment, 1);
		return null;
	}
}
