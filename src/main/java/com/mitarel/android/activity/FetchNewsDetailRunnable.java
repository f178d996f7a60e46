/*
 * Fetches one message by msgId for the news detail screen on the calling thread. It posts the
 * MessageDetail as message 1, the server text as message 2, or 0 on an exception. It then marks
 * the message read if the server says it is unread.
 */
package com.mitarel.android.activity;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;
import com.mitarel.model.MessageDetail;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 推送点开时按msgId取消息，未读的标为已读
 */
public class FetchNewsDetailRunnable implements Runnable {

	NewsDetailActivity activity;

	public FetchNewsDetailRunnable(NewsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("id", activity.msgId);
		try {
			JSONObject reply = HttpUtil.post("notice", params);
			if (reply.getInt("code") != 200) {
				activity.handler.obtainMessage(2, reply.getString("msg")).sendToTarget();
				return;
			}
			JSONObject data = reply.getJSONObject("data");
			MessageDetail detail = new MessageDetail();
			detail.setId(data.getLong("id"));
			detail.setTitle(data.getString("title"));
			detail.setContent(data.getString("content"));
			detail.setTime(data.getLong("time"));
			// Only the value 1 counts as read; any other number leaves the message unread.
			detail.setRead(data.getInt("isRead") == 1);
			activity.handler.obtainMessage(1, detail).sendToTarget();
			if (!detail.isRead()) {
				// The mark-read call runs on this same thread after the detail has been posted, so
				// showing the message does not wait for it.
				new MarkNewsReadRunnable(activity).run();
			}
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(0);
		}
	}
}
