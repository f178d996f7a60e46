/*
 * Shows a loading dialog while the detail refresh task runs on the AsyncTask worker thread, then
 * dismisses it.
 */
package com.mitarel.android.activity;

import android.os.AsyncTask;

import com.mitarel.android.view.LoadingDialog;

/**
 * 出价或付款后重新加载饭局与出价记录
 */
public class DetailReloadTask extends AsyncTask {

	AuctionDetailActivity activity;

	public DetailReloadTask(AuctionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is stored on the activity, and onPostExecute dismisses whatever that field
		// holds at that point.
		activity.confirmDialog = new LoadingDialog(activity, "正在刷新…");
		activity.confirmDialog.show();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The task is called directly here because doInBackground already runs off the main
		// thread.
		activity.refreshTask.run();
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		activity.confirmDialog.dismiss();
	}
}
