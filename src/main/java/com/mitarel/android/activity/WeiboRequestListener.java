/*
 * Shows a short tip when the Weibo share sent after publishing succeeds or fails. The response
 * text and the exception's details are not used.
 */
package com.mitarel.android.activity;

import com.mitarel.android.view.MessageTip;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 发布后分享到微博的结果
 */
public class WeiboRequestListener implements RequestListener {

	UploadActivity activity;

	public WeiboRequestListener(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(String response) {
		MessageTip.makeText(activity, "已分享到微博", 0).show();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		MessageTip.makeText(activity, "分享到微博失败", 0).show();
	}
}
