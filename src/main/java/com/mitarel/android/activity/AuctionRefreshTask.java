/*
 * Loads credit, deposit rate and minimum bid for the join-auction screen on a worker thread. Its
 * static request is also used by AuctionSubmitTask for the pay call.
 */
package com.mitarel.android.activity;

import android.os.Handler;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 取剩余额度、保证金比例与最低出价，交给handler的1
 */
public class AuctionRefreshTask implements Runnable {

	AuctionRechargeActivity activity;

	public AuctionRefreshTask(AuctionRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		request(activity.handler, "creditInfo", activity.itemId, null, 1);
	}

	/**
	 * 额度页的请求：开始发4，成功发what(obj 为data；付款成功(2)时记下新余额)，拒绝发3(obj 为原因)，网络错误发0
	 */
	static void request(Handler handler, String action, long itemId, HashMap params, int what) {
		// Message 4 is sent before the network call so the loading dialog is up while it runs.
		handler.sendEmptyMessage(4);
		// A null map is replaced with a new one, so callers without extra fields can pass null. A
		// caller's own map is filled in place with userId and itemId.
		if (params == null) {
			params = new HashMap();
		}
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("itemId", itemId);
		try {
			JSONObject reply = HttpUtil.post(action, params);
			if (reply.getInt("code") == 200) {
				JSONObject data = reply.getJSONObject("data");
				// Only the pay result (what 2) updates the stored balance, and it does so before
				// the message is sent.
				if (what == 2) {
					AppConfig.currentUser.setBalance(data.getDouble("balance"));
				}
				// The JSON data object itself travels as obj. Message 1 handling reads balance,
				// rate and minBid from it.
				handler.obtainMessage(what, data).sendToTarget();
			} else {
				handler.obtainMessage(3, reply.getString("msg")).sendToTarget();
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
		}
	}
}
