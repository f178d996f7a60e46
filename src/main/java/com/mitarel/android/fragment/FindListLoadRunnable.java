/*
 * Runs off the main thread: posts for the industry list, saves its raw JSON under findList in the
 * fragment's preferences, then hands the parsed list to the handler as message 1.
 */
package com.mitarel.android.fragment;

import com.mitarel.android.util.FileUtil;
import com.mitarel.android.util.HttpUtil;

/**
 * 取行业列表并存为缓存findList；取不到时仍显示缓存
 */
public class FindListLoadRunnable implements Runnable {

	FindListFragment fragment;

	public FindListLoadRunnable(FindListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			String data = HttpUtil.post("industryList", null).getJSONArray("data").toString();
			fragment.preferences.edit().putString("findList", data).commit();
			fragment.handler.obtainMessage(1, FileUtil.jsonToList(data)).sendToTarget();
		} catch (Exception e) {
			// A failed request is only logged and no message is sent, so the list keeps what it
			// already shows.
			e.printStackTrace();
		}
	}
}
