/*
 * Tells the server that the current user has read the notice whose id is the activity's msgId. The
 * reply is not inspected, and failures are only printed.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;

import java.util.HashMap;

/**
 * 在服务器把消息msgId标为已读
 */
public class MarkNewsReadRunnable implements Runnable {

	NewsDetailActivity activity;

	public MarkNewsReadRunnable(NewsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("id", activity.msgId);
		try {
			HttpUtil.post("readNotice", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
