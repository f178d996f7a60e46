/*
 * Fetches one page of the current user's notices and posts it as message 1 with the page in arg1,
 * or message 0 on any failure inside the try. run uses the fragment's page, which the handler
 * advances; load is static so the refresh runnable and the load task reuse it for page 1.
 */
package com.mitarel.android.fragment;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.FileUtil;
import com.mitarel.android.util.HttpUtil;

import java.util.HashMap;

/**
 * 取登录用户消息的第page页(下一页)，结果交给NoticesHandler；第1页存为缓存newsList
 */
public class NoticesLoadRunnable implements Runnable {

	NoticesListFragment fragment;

	public NoticesLoadRunnable(NoticesListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		load(fragment, fragment.page);
	}

	static void load(NoticesListFragment fragment, int page) {
		HashMap params = new HashMap();
		params.put("page", page);
		params.put("userId", AppConfig.currentUser.getUserId());
		try {
			String data = HttpUtil.post("noticeList", params).getJSONArray("data").toString();
			if (page == 1) {
				// Only page 1 is cached, under the key newsList.
				fragment.preferences.edit().putString("newsList", data).commit();
			}
			fragment.handler.obtainMessage(1, page, 0, FileUtil.jsonToList(data)).sendToTarget();
		} catch (Exception e) {
			fragment.handler.sendEmptyMessage(0);
		}
	}
}
