/*
 * Loads one page of the bid history and posts it to the detail handler as message 2, with the page
 * number in arg1 and the bid list in obj. Any failure posts message 0. The static load method lets
 * the refresh task fetch page 1 without changing the activity's page counter.
 */
package com.mitarel.android.activity;

import com.mitarel.android.util.HttpUtil;
import com.mitarel.model.Bid;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 取出价记录的下一页，交给handler的2
 */
public class DetailLoadDataTask implements Runnable {

	// 每页条数，同详情页的PAGE_SIZE
	static final int PAGE_SIZE = 100;
	AuctionDetailActivity activity;

	public DetailLoadDataTask(AuctionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// It reads the next page from activity.page, which DetailHandler advances after each page
		// it receives.
		load(activity, activity.page);
	}

	static void load(AuctionDetailActivity activity, int page) {
		HashMap params = new HashMap();
		params.put("itemId", activity.itemId);
		params.put("page", page);
		params.put("pageSize", PAGE_SIZE);
		try {
			// Any reply without a "data" array throws and is reported as a network failure.
			JSONArray array = HttpUtil.post("bids", params).getJSONArray("data");
			ArrayList list = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				list.add(Bid.fromJson(array.getJSONObject(i)));
			}
			activity.handler.obtainMessage(2, page, 0, list).sendToTarget();
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(0);
		}
	}
}
