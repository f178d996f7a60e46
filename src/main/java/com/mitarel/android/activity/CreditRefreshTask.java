/*
 * Fetches the current user's balance on a worker thread and reports it to the upload-finish
 * screen's handler. It sends code 0 before the request, then code 1 with the balance, or code 9
 * with a message text on a rejection or any exception. It also writes the new balance into the
 * shared current-user object.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 从服务器取当前余额，交给UploadFinishHandler
 */
public class CreditRefreshTask implements Runnable {

	UploadFinishActivity activity;

	public CreditRefreshTask(UploadFinishActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Code 0 goes out before the network call, so the handler hears of the request before any
		// result arrives.
		activity.handler.sendEmptyMessage(0);
		HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		try {
			JSONObject reply = HttpUtil.post("balance", params);
			if (reply.getInt("code") == 200) {
				double balance = reply.getJSONObject("data").getDouble("balance");
				AppConfig.currentUser.setBalance(balance);
				// The two-argument overload boxes the truncated balance as msg.obj; for example,
				// 123.9 arrives as the Integer 123.
				activity.handler.obtainMessage(1, (int) balance).sendToTarget();
			} else {
				activity.handler.obtainMessage(9, reply.getString("msg")).sendToTarget();
			}
		} catch (Exception e) {
			activity.handler.obtainMessage(9, "网络连接失败，请稍后重试").sendToTarget();
		}
	}
}
