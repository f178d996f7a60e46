/*
 * Saves the withdrawal account on a worker thread. It posts bindCard with the form's card fields,
 * writes the returned id and state into the activity's card, and reports through the binding
 * handler.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 保存提现账户：cardId为0时新绑定，否则修改该账户
 */
public class BindingCardSaveTask implements Runnable {

	BindingCardActivity activity;

	public BindingCardSaveTask(BindingCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Message 1 is sent before the request so the progress dialog is showing while the request
		// runs.
		activity.handler.sendEmptyMessage(1);
		HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("cardId", activity.cardId);
		params.put("cardNumber", activity.cardInfo.getCardNumber());
		params.put("cardType", activity.cardInfo.getCardType());
		params.put("holderName", activity.cardInfo.getHolderName());
		try {
			JSONObject reply = HttpUtil.post("bindCard", params);
			if (reply.getInt("code") == 200) {
				JSONObject card = reply.getJSONObject("data");
				// The id and state are written before message 2 is sent, because the handler
				// returns this same card object to the caller.
				activity.cardInfo.setId(card.getLong("id"));
				activity.cardInfo.setState(card.getInt("state"));
				activity.handler.sendEmptyMessage(2);
			} else {
				activity.handler.obtainMessage(3, reply.getString("msg")).sendToTarget();
			}
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(0);
		}
	}
}
