/*
 * Posts the pay action on a worker thread, with the bid as price and the deposit as pay, both read
 * from the activity when the task runs. Success arrives as message 2.
 */
package com.mitarel.android.activity;

import java.util.HashMap;

/**
 * 出价并从额度付保证金(出价×比例)，成功handler的2
 */
public class AuctionSubmitTask implements Runnable {

	AuctionRechargeActivity activity;

	public AuctionSubmitTask(AuctionRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HashMap params = new HashMap();
		params.put("price", activity.bidAmount);
		params.put("pay", activity.requiredAmount);
		AuctionRefreshTask.request(activity.handler, "pay", activity.itemId, params, 2);
	}
}
