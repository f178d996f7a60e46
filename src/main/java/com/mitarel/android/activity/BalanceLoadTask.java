/*
 * Fetches the user's balance on a worker thread and reports to the account handler: 1 after
 * storing it, 3 with the server's reason, or 0 on any exception.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 加载账户余额，存入当前用户后发消息1
 */
public class BalanceLoadTask implements Runnable {

	AccountActivity activity;

	public BalanceLoadTask(AccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		try {
			JSONObject reply = HttpUtil.post("balance", params);
			if (reply.getInt("code") == 200) {
				// The balance is kept on the shared current user, so message 1 reads it from there
				// rather than from the message.
				AppConfig.currentUser.setBalance(reply.getJSONObject("data").getDouble("balance"));
				activity.handler.sendEmptyMessage(1);
			} else {
				activity.handler.obtainMessage(3, reply.getString("msg")).sendToTarget();
			}
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(0);
		}
	}
}
