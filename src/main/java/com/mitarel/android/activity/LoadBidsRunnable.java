/*
 * Fetches one page of bids for the activity's item from the bids endpoint and posts the result to
 * the activity's handler. what 2 carries an ArrayList of Bid, and what 4 carries a failure text.
 */
package com.mitarel.android.activity;

import com.mitarel.android.util.HttpUtil;
import com.mitarel.model.Bid;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 加载下一页出价记录(每页10条)
 */
public class LoadBidsRunnable implements Runnable {

	DealAuctionActivity activity;

	public LoadBidsRunnable(DealAuctionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HashMap params = new HashMap();
		params.put("itemId", activity.itemId);
		params.put("page", activity.page);
		// The page size is fixed at 10 here, while the page number comes from the activity.
		params.put("pageSize", 10);
		try {
			// A network error, or a reply without a data array, ends in the catch and posts what
			// 4.
			JSONArray array = HttpUtil.post("bids", params).getJSONArray("data");
			ArrayList list = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				// Bids keep the order of the server's array.
				list.add(Bid.fromJson(array.getJSONObject(i)));
			}
			activity.handler.obtainMessage(2, list).sendToTarget();
		} catch (Exception e) {
			activity.handler.obtainMessage(4, "出价记录加载失败").sendToTarget();
		}
	}
}
