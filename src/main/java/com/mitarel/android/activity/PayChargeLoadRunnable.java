/*
 * Asks AuctionRefreshTask.request for the item's creditInfo with no extra params and result code
 * 1, which PayChargeHandler uses to fill its views.
 */
package com.mitarel.android.activity;

/**
 * 取竞拍价、已付保证金、应付余款与剩余额度，交给handler的1
 */
public class PayChargeLoadRunnable implements Runnable {

	PayChargeActivity activity;

	public PayChargeLoadRunnable(PayChargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AuctionRefreshTask.request(activity.handler, "creditInfo", activity.itemId, null, 1);
	}
}
