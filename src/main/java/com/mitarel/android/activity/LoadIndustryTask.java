/*
 * Loads a page of auctions for the activity's industryId. The page, user id, request and handler
 * message are left to LoadDefaultTask.load.
 */
package com.mitarel.android.activity;

import java.util.HashMap;

/**
 * 某行业(industryId)饭局的第page页
 */
public class LoadIndustryTask implements Runnable {

	AuctionListActivity activity;

	public LoadIndustryTask(AuctionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HashMap params = new HashMap();
		params.put("industryId", activity.industryId);
		LoadDefaultTask.load(activity, params);
	}
}
