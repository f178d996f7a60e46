/*
 * Mirrors the Weibo share checkbox into activity.shareToWeibo. While the activity still holds
 * weiboAuth, checking the box starts SSO authorisation with this object as the listener. A valid
 * token is stored on the activity and through WeiboTokenStore, and weiboAuth is cleared so later
 * checks skip authorisation. An invalid token, an SDK error or a cancel unchecks the box.
 */
package com.mitarel.android.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.mitarel.android.share.weibo.WeiboTokenStore;
import com.mitarel.android.view.MessageTip;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 分享到微博的勾选；没有可用令牌时勾选即去授权，授权不成则取消勾选
 */
public class ShareCheckListener implements CompoundButton.OnCheckedChangeListener, WeiboAuthListener {

	UploadActivity activity;

	public ShareCheckListener(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.shareToWeibo = isChecked;
		if (isChecked && activity.weiboAuth != null) {
			// The handler is kept on the activity so it stays reachable after this call returns.
			activity.ssoHandler = new SsoHandler(activity, activity.weiboAuth);
			activity.ssoHandler.authorize(this);
		}
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
		if (token != null && token.isSessionValid()) {
			activity.accessToken = token;
			activity.weiboAuth = null;
			WeiboTokenStore.writeAccessToken(activity, token);
		} else {
			uncheck();
		}
	}

	// 在勾选回调中取消勾选不会再回调，故一并记下
	void uncheck() {
		activity.shareToWeibo = false;
		activity.shareWeiboCheck.setChecked(false);
	}

	@Override
	public void onWeiboException(WeiboException e) {
		MessageTip.makeText(activity, "微博授权失败", 0).show();
		uncheck();
	}

	@Override
	public void onCancel() {
		uncheck();
	}
}
