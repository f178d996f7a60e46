/*
 * Fetches one auction's detail as the current user sees it from itemView. load is shared with
 * RefreshDetailTask. run posts what 1 with the map, or what 4 with a failure text, to the
 * activity's handler.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.FileUtil;
import com.mitarel.android.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 加载饭局详情(当前用户所见)
 */
public class LoadDetailRunnable implements Runnable {

	DealAuctionActivity activity;

	public LoadDetailRunnable(DealAuctionActivity activity) {
		this.activity = activity;
	}

	// 饭局详情的HashMap，失败时抛出异常并带服务器的提示
	static HashMap load(long itemId) throws Exception {
		HashMap params = new HashMap();
		params.put("itemId", itemId);
		params.put("userId", AppConfig.currentUser.getUserId());
		JSONObject reply = HttpUtil.post("itemView", params);
		// A code other than 200 becomes an exception carrying the server's msg. optString gives an
		// empty string if msg is absent.
		if (reply.getInt("code") != 200) {
			throw new Exception(reply.optString("msg"));
		}
		return FileUtil.jsonToMap(reply.getJSONObject("data"));
	}

	@Override
	public void run() {
		try {
			activity.handler.obtainMessage(1, load(activity.itemId)).sendToTarget();
		} catch (Exception e) {
			// The server's message is not passed on; the handler always gets the same generic
			// text.
			activity.handler.obtainMessage(4, "详情加载失败").sendToTarget();
		}
	}
}
