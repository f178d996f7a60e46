/* Stand-in for the Sina Weibo SDK: single sign-on; there is no sign-in service here, so it is cancelled. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private final Activity activity;
	private final WeiboAuth auth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
		this.auth = auth;
	}

	/** No sign-in service is available: the listener is told the sign-in was cancelled. */
	public void authorize(WeiboAuthListener listener) {
		if (listener != null) {
			listener.onCancel();
		}
	}

	/** Nothing is ever pending, so an activity result is ignored. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
