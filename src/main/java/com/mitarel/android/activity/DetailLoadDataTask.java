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

	AuctionDetailActivity activity;

	public DetailLoadDataTask(AuctionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		load(activity, activity.page);
	}

	static void load(AuctionDetailActivity activity, int page) {
		HashMap params = new HashMap();
		params.put("itemId", activity.itemId);
		params.put("page", page);
		params.put("pageSize", AuctionDetailActivity.PAGE_SIZE);
		try {
			JSONArray array = HttpUtil.post("bids", params).getJSONArray("data");
			ArrayList list = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Bid bid = new Bid();
				bid.setId(json.getLong("id"));
				bid.setUserId(json.getLong("userId"));
				bid.setUserName(json.optString("userName"));
				bid.setHeadUrl(json.optString("headUrl"));
				bid.setPrice(json.getDouble("price"));
				bid.setTime(json.getLong("time"));
				list.add(bid);
			}
			activity.handler.obtainMessage(2, page, 0, list).sendToTarget();
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(0);
		}
	}
}
