/* Stand-in for the Sina Weibo SDK: creates the offline share service. */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class WeiboShareSDK {

	static final String EXTRA_ERR_CODE = "weibo_resp_errcode";
	static final String EXTRA_ERR_MSG = "weibo_resp_errmsg";

	private WeiboShareSDK() {
	}

	/**
	 * Unlike the real SDK, this stub ignores context and appKey and never reaches the Weibo app.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean share(String text, Bitmap image, IWeiboHandler.Response response) {
				if (text == null && image == null) {
					return false;
				}
				if (response != null) {
					response.onResponse(new BaseResponse(0, null));
				}
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (intent == null || response == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				response.onResponse(new BaseResponse(intent.getIntExtra(EXTRA_ERR_CODE, 0),
						intent.getStringExtra(EXTRA_ERR_MSG)));
				return true;
			}
		};
	}
}
