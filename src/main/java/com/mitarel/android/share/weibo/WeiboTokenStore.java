/*
 * Persists the uid, token string and expiry of a Weibo OAuth token in a private preferences file
 * and rebuilds a token from it; a write followed by a read returns the same three values.
 */
package com.mitarel.android.share.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存与读取微博授权令牌
 */
public class WeiboTokenStore {

	static final String PREFERENCES_NAME = "weibo_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// commit writes synchronously, so a read right after this sees the new token.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid()).putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime()).commit();
	}

	// 未授权时各项为空
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(pref.getString("uid", null));
		token.setToken(pref.getString("access_token", null));
		token.setExpiresTime(pref.getLong("expires_time", 0));
		return token;
	}
}
