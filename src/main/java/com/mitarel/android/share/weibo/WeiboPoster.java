/*
 * Wraps the Weibo SDK's StatusesAPI built from one access token; each call forwards its arguments
 * unchanged, and results arrive through the given RequestListener rather than a return value.
 */
package com.mitarel.android.share.weibo;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

/**
 * 用授权令牌发微博
 */
public class WeiboPoster {

	StatusesAPI statusesApi;

	public WeiboPoster(Oauth2AccessToken accessToken) {
		statusesApi = new StatusesAPI(accessToken);
	}

	// 发文字微博
	public void update(String content, String lat, String lon, RequestListener listener) {
		statusesApi.update(content, lat, lon, listener);
	}

	// 发文字加网络图片的微博
	public void uploadUrlText(String content, String imageUrl, String picId, String lat, String lon,
			RequestListener listener) {
		statusesApi.uploadUrlText(content, imageUrl, picId, lat, lon, listener);
	}
}
