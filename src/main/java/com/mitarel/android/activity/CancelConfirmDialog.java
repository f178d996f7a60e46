/*
 * Cancels the deal after confirmation. It shows a loading dialog, then sends cancelDeal with the
 * user and item from a worker thread through AuctionHandler.request. The resulting message 3 or 4
 * closes the dialog and reports the outcome.
 */
package com.mitarel.android.activity;

import android.content.Context;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.dialog.ConfirmDialog;
import com.mitarel.android.view.LoadingDialog;

import java.util.HashMap;

/**
 * 取消饭局，赔偿由服务器按取消方与时间结算
 */
public class CancelConfirmDialog extends ConfirmDialog {

	DealAuctionActivity activity;

	public CancelConfirmDialog(Context context, DealAuctionActivity activity, int theme) {
		super(context, theme);
		this.activity = activity;
	}

	@Override
	protected void onConfirm() {
		final HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("itemId", activity.itemId);
		activity.loadingDialog = new LoadingDialog(activity, "提交中…");
		activity.loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				((AuctionHandler) activity.handler).request("cancelDeal", params, "饭局已取消");
			}
		}).start();
	}
}
