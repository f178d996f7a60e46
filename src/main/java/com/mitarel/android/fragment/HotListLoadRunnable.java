/*
 * Fetches one page of the auction list for the current user and posts it as message 1 with the
 * page number in arg1, or message 0 on any failure inside the try. run uses the fragment's page
 * field, which the handler sets to the next page; the static load is shared with the refresh
 * runnable and the load task, which ask for page 1.
 */
package com.mitarel.android.fragment;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.FileUtil;
import com.mitarel.android.util.HttpUtil;

import java.util.HashMap;

/**
 * 取热门列表的第page页(下一页)，结果交给HotListHandler；第1页存为缓存hotList
 */
public class HotListLoadRunnable implements Runnable {

	HotListFragment fragment;

	public HotListLoadRunnable(HotListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		load(fragment, fragment.page);
	}

	static void load(HotListFragment fragment, int page) {
		HashMap params = new HashMap();
		params.put("page", page);
		params.put("userId", AppConfig.currentUser.getUserId());
		try {
			String data = HttpUtil.post("auctionList", params).getJSONArray("data").toString();
			// Only the first page is cached; later pages are never written.
			if (page == 1) {
				fragment.preferences.edit().putString("hotList", data).commit();
			}
			// A page that finishes after the fragment went inactive is not posted.
			if (fragment.isActive) {
				fragment.handler.obtainMessage(1, page, 0, FileUtil.jsonToList(data)).sendToTarget();
			}
		} catch (Exception e) {
			if (fragment.isActive) {
				fragment.handler.sendEmptyMessage(0);
			}
		}
	}
}
