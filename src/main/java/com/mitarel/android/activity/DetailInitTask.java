/*
 * Fetches the dinner as the current user sees it, on the calling thread, and hands the result to
 * the detail handler. A 200 reply's "data" object is converted to a HashMap and sent as message 1.
 * Other codes send 6 with the server text, and exceptions send 0.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.FileUtil;
import com.mitarel.android.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 取饭局信息(当前用户看到的)，交给handler的1
 */
public class DetailInitTask implements Runnable {

	AuctionDetailActivity activity;

	public DetailInitTask(AuctionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HashMap params = new HashMap();
		params.put("itemId", activity.itemId);
		params.put("userId", AppConfig.currentUser.getUserId());
		try {
			JSONObject reply = HttpUtil.post("itemView", params);
			if (reply.getInt("code") == 200) {
				// DetailHandler.show() casts this map's values to Long, Integer, String and
				// Boolean, so the conversion must keep those types.
				activity.handler.obtainMessage(1, FileUtil.jsonToMap(reply.getJSONObject("data"))).sendToTarget();
			} else {
				activity.handler.obtainMessage(6, reply.getString("msg")).sendToTarget();
			}
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(0);
		}
	}
}
