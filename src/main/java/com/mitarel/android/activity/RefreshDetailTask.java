/*
 * Reloads the auction detail with LoadDetailRunnable.load in the background. If the activity still
 * exists, it either ends the refresh with a failure text, or stores the new map as the
 * auctionValue extra and recreates the activity with it.
 */
package com.mitarel.android.activity;

import android.os.AsyncTask;

import com.mitarel.android.view.MessageTip;

import java.util.HashMap;

/**
 * 重新加载详情，按新数据重建页面
 */
public class RefreshDetailTask extends AsyncTask<Void, Void, HashMap> {

	DealAuctionActivity activity;

	public RefreshDetailTask(DealAuctionActivity activity) {
		this.activity = activity;
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		try {
			return LoadDetailRunnable.load(activity.itemId);
		} catch (Exception e) {
			// Null marks any failure for onPostExecute.
			return null;
		}
	}

	@Override
	protected void onPostExecute(HashMap map) {
		// No UI work is done once the activity is destroyed.
		if (activity.isDestroyed()) {
			return;
		}
		if (map == null) {
			activity.refreshList.onRefreshComplete();
			MessageTip.makeText(activity, "刷新失败，请稍后再试", 0).show();
			return;
		}
		// The map is put into the activity's own intent before recreate, so the recreated activity
		// finds the fresh data there.
		activity.getIntent().putExtra("auctionValue", map);
		activity.recreate();
	}
}
