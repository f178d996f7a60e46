/*
 * Places a raise from the auction detail screen. The bid is the user's own last price, or the
 * current price when there is none, plus the chosen amount, and it is posted on a worker thread.
 * The outcome reaches the detail activity's handler as message 5 on success, 6 with the server's
 * reason, or 0 on any exception.
 */
package com.mitarel.android.activity;

import android.content.Context;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.dialog.BidConfirmDialog;
import com.mitarel.android.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 加价确认：在自己上次出价(没有则当前价)上加所选金额出价，成功后详情重新加载
 */
public class AuctionConfirmDialog extends BidConfirmDialog {

	AuctionDetailActivity activity;

	public AuctionConfirmDialog(Context context, AuctionDetailActivity activity, int theme) {
		super(context, theme);
		this.activity = activity;
	}

	@Override
	protected void onConfirm(int amount) {
		// The base is truncated before adding, so a base of 99.9 with amount 10 bids 109.
		int base = (int) ownLastPrice(activity.bidList, activity.auction.getCurrentPrice());
		final HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("itemId", activity.itemId);
		params.put("price", base + amount);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject reply = HttpUtil.post("pay", params);
					if (reply.getInt("code") == 200) {
						// The returned balance is stored on the shared current user before message
						// 5 is sent, so the screen reads the new value when it handles that
						// message.
						AppConfig.currentUser.setBalance(reply.getJSONObject("data").getDouble("balance"));
						activity.handler.sendEmptyMessage(5);
					} else {
						activity.handler.obtainMessage(6, reply.getString("msg")).sendToTarget();
					}
				} catch (Exception e) {
					// Any exception, including a missing JSON key, ends up as message 0.
					activity.handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
}
