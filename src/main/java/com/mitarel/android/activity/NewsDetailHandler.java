/*
 * Applies the results of loading a notice. On success it copies the MessageDetail and its title,
 * content and time into the activity's fields and then calls bindData. Failures only show a text.
 */
package com.mitarel.android.activity;

import android.os.Handler;
import android.os.Message;

import com.mitarel.android.view.MessageTip;
import com.mitarel.model.MessageDetail;

/**
 * 消息详情消息：0 网络错误，1 取到消息(obj MessageDetail)，2 服务器拒绝(obj 原因)
 */
public class NewsDetailHandler extends Handler {

	NewsDetailActivity activity;

	public NewsDetailHandler(NewsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			MessageTip.makeText(activity, "网络连接失败，请稍后重试", 0).show();
			break;
		case 1:
			MessageDetail detail = (MessageDetail) msg.obj;
			activity.messageModel = detail;
			activity.title = detail.getTitle();
			activity.content = detail.getContent();
			activity.publishTime = detail.getTime();
			activity.bindData();
			break;
		case 2:
			// obj must be a String for code 2, because it is cast directly.
			MessageTip.makeText(activity, (String) msg.obj, 0).show();
			break;
		// Codes not listed are ignored.
		default:
			break;
		}
	}
}
