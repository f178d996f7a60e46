/*
 * Loads a page of nearby auctions by sending industryId 1 with the stored latitude and longitude.
 * LoadDefaultTask.load then adds the page, sends the request and posts the handler message.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;

import java.util.HashMap;

/**
 * 附近(industryId 1)：按当前位置取饭局的第page页
 */
public class LoadIndustryOneTask implements Runnable {

	AuctionListActivity activity;

	public LoadIndustryOneTask(AuctionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HashMap params = new HashMap();
		params.put("industryId", 1);
		params.put("latitude", AppConfig.latitude);
		params.put("longitude", AppConfig.longitude);
		LoadDefaultTask.load(activity, params);
	}
}
