/*
 * Posts the rating and text for a deal on a worker thread, sending message 0 before the request
 * and 1 or 2 after it.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 提交对饭局的评价
 */
public class CommentSubmitTask implements Runnable {

	ConmmentActivity activity;

	public CommentSubmitTask(ConmmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(0);
		HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("itemId", activity.itemId);
		params.put("rank", activity.rating);
		params.put("content", activity.commentContent);
		try {
			JSONObject reply = HttpUtil.post("comment", params);
			boolean ok = reply.getInt("code") == 200;
			// Code 200 sends message 1 with a fixed success text. Any other code sends 2 with the
			// server's msg, and exceptions send 2 with a retry hint.
			activity.handler.obtainMessage(ok ? 1 : 2, ok ? "评价成功" : reply.optString("msg")).sendToTarget();
		} catch (Exception e) {
			activity.handler.obtainMessage(2, "提交失败，请稍后再试").sendToTarget();
		}
	}
}
