/*
 * Confirms a raise on the deal auction screen. It builds the pay request on the UI thread and
 * shows a loading dialog, then sends the request from a worker thread through AuctionHandler,
 * whose message 3 or 4 closes the dialog.
 */
package com.mitarel.android.activity;

import android.content.Context;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.dialog.BidConfirmDialog;
import com.mitarel.android.view.LoadingDialog;

import java.util.HashMap;

/**
 * 加价：在自己上次出价(没有时为当前价)上加amount，本次支付amount
 */
public class AuctionBidConfirmDialog extends BidConfirmDialog {

	DealAuctionActivity activity;

	public AuctionBidConfirmDialog(Context context, DealAuctionActivity activity, int theme) {
		super(context, theme);
		this.activity = activity;
	}

	@Override
	protected void onConfirm(int amount) {
		double base = ownLastPrice(activity.bidRecords, activity.auctionItem.getCurrentPrice());
		final HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("itemId", activity.itemId);
		// The new price is the base truncated to int, plus amount. For example, base 205.5 with
		// amount 50 gives 255, while pay carries only the 50.
		params.put("price", (int) base + amount);
		params.put("pay", amount);
		activity.loadingDialog = new LoadingDialog(activity, "提交中…");
		activity.loadingDialog.show();
		// The network call runs off the UI thread. Because request reports back through handler
		// messages, activity.handler must be an AuctionHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				((AuctionHandler) activity.handler).request("pay", params, "加价成功");
			}
		}).start();
	}
}
