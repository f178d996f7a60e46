/*
 * Sends the scanned confirmation code with the item and user ids as a "confirmCode" request
 * through the activity's handler, which must be an AuctionHandler or the cast throws.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;

import java.util.HashMap;

/**
 * 提交扫到的确认码，由服务器核对
 */
public class SubmitCodeRunnable implements Runnable {

	DealAuctionActivity activity;

	public SubmitCodeRunnable(DealAuctionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HashMap params = new HashMap();
		params.put("itemId", activity.itemId);
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("code", activity.scanCode);
		((AuctionHandler) activity.handler).request("confirmCode", params, "饭局确认成功");
	}
}
