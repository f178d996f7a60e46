/* Stand-in for the Sina Weibo SDK: the share service, without network. */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;
import android.graphics.Bitmap;

public interface IWeiboShareAPI {

	/**
	 * Shares text with an optional image; the request is handed to the callback as done
	 * (errCode 0). Returns false only when there is nothing to share.
	 */
	boolean share(String text, Bitmap image, IWeiboHandler.Response response);

	/**
	 * Passes a share result carried by an intent (int extra "weibo_resp_errcode", String extra
	 * "weibo_resp_errmsg") to the callback. Returns false when the intent carries none.
	 */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
