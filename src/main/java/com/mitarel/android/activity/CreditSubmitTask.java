/*
 * Publishes the dinner held in the upload-finish screen's itemInfo and pays its deposit from the
 * balance, on a worker thread. It reports to that screen's handler: 0 at the start, 2 on success,
 * 8 for server code 104, and 9 with a message text otherwise. Money fields are truncated to int
 * before they are sent.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;
import com.mitarel.model.AuctionItem;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 发布饭局并从余额支付保证金，结果交给UploadFinishHandler
 */
public class CreditSubmitTask implements Runnable {

	UploadFinishActivity activity;

	public CreditSubmitTask(UploadFinishActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(0);
		AuctionItem item = activity.itemInfo;
		HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("topic", item.getTitle());
		params.put("description", item.getDescription());
		params.put("occasion", item.getStyle());
		params.put("personcount", item.getPersonCount());
		params.put("isTakephoto", item.isTakePhoto());
		// The server flag is the inverse of the item's auction style: an auction-style item is
		// sent as not fixed-price.
		params.put("isFixedprice", !item.isAuctionStyle());
		params.put("price", (int) item.getAuctionPrice());
		params.put("posit", (int) item.getCaution());
		params.put("increase", (int) item.getFee());
		params.put("time", item.getBeginTime());
		params.put("duration", item.getDuration());
		params.put("endtime", item.getTime());
		params.put("restaurantId", item.getRestaurant().getId());
		try {
			JSONObject reply = HttpUtil.post("upload", params);
			if (reply.getInt("code") == 200) {
				// The local balance drops by the truncated deposit without asking the server
				// again; for example, 500.5 minus a deposit of 80.7 gives 420.5.
				AppConfig.currentUser.setBalance(AppConfig.currentUser.getBalance() - (int) item.getCaution());
				activity.handler.sendEmptyMessage(2);
			} else if (reply.getInt("code") == 104) {
				activity.handler.sendEmptyMessage(8);
			} else {
				activity.handler.obtainMessage(9, reply.getString("msg")).sendToTarget();
			}
		} catch (Exception e) {
			// Any exception, including a reply without "code" or "msg", ends up as the same
			// network-failure text under code 9.
			activity.handler.obtainMessage(9, "网络连接失败，请稍后重试").sendToTarget();
		}
	}
}
