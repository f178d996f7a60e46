/*
 * Sends the phone, password and device id held on the activity to the login endpoint and reports
 * each stage to LoginHandler by message code. On success it stores the returned user globally,
 * flags the login state change, and saves the phone number in preferences.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;
import com.mitarel.model.User;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 登录请求，结果交给LoginHandler
 */
public class LoginRunnable implements Runnable {

	LoginInActivity activity;

	public LoginRunnable(LoginInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Sent first, so the loading dialog is requested before the request blocks.
		activity.handler.sendEmptyMessage(3);
		HashMap params = new HashMap();
		params.put("phone", activity.phone);
		params.put("password", activity.password);
		params.put("deviceId", activity.deviceId);
		try {
			JSONObject reply = HttpUtil.post("login", params);
			if (reply.getInt("code") == 200) {
				AppConfig.currentUser = User.fromJson(reply.getJSONObject("data"));
				AppConfig.loginStateChanged = true;
				// commit writes the phone synchronously, before success is reported.
				activity.preferences.edit().putString("phone", activity.phone).commit();
				activity.handler.sendEmptyMessage(1);
			} else {
				activity.handler.obtainMessage(2, reply.getString("msg")).sendToTarget();
			}
		} catch (Exception e) {
			// Any exception, including a parse error in a 200 reply, is reported as the network
			// error code 0.
			activity.handler.sendEmptyMessage(0);
		}
	}
}
