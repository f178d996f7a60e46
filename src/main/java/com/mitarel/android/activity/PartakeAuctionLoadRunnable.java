/*
 * Fetches page pageIndex of the auctions that a user took part in from partakeList. It posts what
 * 1 with that page as arg1 and the parsed list, or what 0 on any failure.
 */
package com.mitarel.android.activity;

import com.mitarel.android.util.FileUtil;
import com.mitarel.android.util.HttpUtil;

import java.util.HashMap;

/**
 * 取用户(userId)参加过的饭局的第pageIndex页
 */
public class PartakeAuctionLoadRunnable implements Runnable {

	PartakeAuctionListActivity activity;

	public PartakeAuctionLoadRunnable(PartakeAuctionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The page is captured once, so arg1 matches the page actually requested and the handler
		// can clear the list on page 1.
		int page = activity.pageIndex;
		HashMap params = new HashMap();
		params.put("userId", activity.userId);
		params.put("page", page);
		try {
			String data = HttpUtil.post("partakeList", params).getJSONArray("data").toString();
			activity.handler.obtainMessage(1, page, 0, FileUtil.jsonToList(data)).sendToTarget();
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(0);
		}
	}
}
