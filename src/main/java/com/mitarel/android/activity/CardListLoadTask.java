/*
 * Loads the user's bound withdrawal accounts on a worker thread, turns each JSON entry into a
 * BankCard, and posts the list to the account handler as message 2. A server refusal is sent as 3
 * and any exception as 0.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;
import com.mitarel.model.BankCard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 加载已绑定的提现账户，列表交给消息2；不足3个时末尾是“添加提现账户”(id为0)
 */
public class CardListLoadTask implements Runnable {

	AccountActivity activity;

	public CardListLoadTask(AccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		try {
			JSONObject reply = HttpUtil.post("cardList", params);
			if (reply.getInt("code") != 200) {
				activity.handler.obtainMessage(3, reply.getString("msg")).sendToTarget();
				return;
			}
			JSONArray array = reply.getJSONArray("data");
			ArrayList cards = new ArrayList();
			// A missing key in any entry throws JSONException, which discards the whole list and
			// sends message 0.
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				BankCard card = new BankCard();
				card.setId(json.getLong("id"));
				card.setCardNumber(json.getString("cardNumber"));
				card.setCardType(json.getInt("cardType"));
				card.setHolderName(json.getString("holderName"));
				card.setState(json.getInt("state"));
				cards.add(card);
			}
			// With fewer than 3 cards, a blank BankCard is appended as the add row. So 2 cards
			// give a list of 3 entries, while 3 or more get no add row.
			if (cards.size() < 3)
				cards.add(new BankCard());
			activity.handler.obtainMessage(2, cards).sendToTarget();
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(0);
		}
	}
}
