/*
 * Runs HotListLoadRunnable.load for page 1 on an AsyncTask background thread; results arrive
 * through the fragment's handler, not through onPostExecute.
 */
package com.mitarel.android.fragment;

import android.os.AsyncTask;

/**
 * 显示缓存后或发布饭局后重新取第1页
 */
public class HotListLoadTask extends AsyncTask {

	HotListFragment fragment;

	public HotListLoadTask(HotListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		HotListLoadRunnable.load(fragment, 1);
		return null;
	}
}
