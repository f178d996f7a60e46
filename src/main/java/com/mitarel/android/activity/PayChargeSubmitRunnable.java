/*
 * Pays the remaining amount by sending pay for the item with from set to payLeft, using result
 * code 2, which PayChargeHandler treats as success.
 */
package com.mitarel.android.activity;

import java.util.HashMap;

/**
 * 从额度支付余款，成功handler的2
 */
public class PayChargeSubmitRunnable implements Runnable {

	PayChargeActivity activity;

	public PayChargeSubmitRunnable(PayChargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HashMap params = new HashMap();
		params.put("from", "payLeft");
		AuctionRefreshTask.request(activity.handler, "pay", activity.itemId, params, 2);
	}
}
