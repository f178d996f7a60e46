/*
 * Loads a page of all auctions, filtered by searchKey. load is the shared step that the nearby and
 * industry loaders also call. It adds the page and the current user id to their params, posts them
 * to auctionList, and hands the parsed list to the activity's handler.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.FileUtil;
import com.mitarel.android.util.HttpUtil;

import java.util.HashMap;

/**
 * 全部饭局的第page页，有searchKey时为搜索结果
 */
public class LoadDefaultTask implements Runnable {

	AuctionListActivity activity;

	public LoadDefaultTask(AuctionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HashMap params = new HashMap();
		params.put("key", activity.searchKey);
		load(activity, params);
	}

	static void load(AuctionListActivity activity, HashMap params) {
		// The page is read once, so the number sent to the server and the arg1 that ListHandler
		// sees are the same even if activity.page changes meanwhile.
		int page = activity.page;
		params.put("page", page);
		params.put("userId", AppConfig.currentUser.getUserId());
		try {
			String data = HttpUtil.post("auctionList", params).getJSONArray("data").toString();
			// arg1 carries the page that was requested, so ListHandler can clear the list when it
			// is 1.
			activity.handler.obtainMessage(1, page, 0, FileUtil.jsonToList(data)).sendToTarget();
		} catch (Exception e) {
			// Any exception, including a reply without a data array, becomes what 0.
			activity.handler.sendEmptyMessage(0);
		}
	}
}
