/*
 * Unbinds the selected card by posting state 0 for activity.bankCard, then reloads the list
 * through the parent task.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 解除绑定所选的提现账户(状态改为0)，再重新加载列表
 */
public class CardListRefreshTask extends CardListLoadTask {

	public CardListRefreshTask(AccountActivity activity) {
		super(activity);
	}

	@Override
	public void run() {
		// Message 5 shows the submitting dialog, and the messages that follow close it.
		activity.handler.sendEmptyMessage(5);
		HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("cardId", activity.bankCard.getId());
		params.put("state", 0);
		try {
			JSONObject reply = HttpUtil.post("cardState", params);
			if (reply.getInt("code") != 200) {
				activity.handler.obtainMessage(3, reply.getString("msg")).sendToTarget();
				return;
			}
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(0);
			return;
		}
		// This is reached only after a 200 reply. The inherited run then posts message 2, 3 or 0.
		super.run();
	}
}
