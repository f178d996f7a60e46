/* Stand-in for the Sina Weibo SDK: posting a status, without network; answers the listener at once. */
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {

	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/** Posts text; the reply is the status as JSON ({"text":...}), or an error without a valid token. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		uploadUrlText(content, null, null, lat, lon, listener);
	}

	/** Posts text with a picture given by URL ("original_pic" in the reply). */
	public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon,
			RequestListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onWeiboException(new WeiboException("invalid token"));
			return;
		}
		try {
			JSONObject reply = new JSONObject().put("text", status);
			if (imageUrl != null) {
				reply.put("original_pic", imageUrl);
			}
			listener.onComplete(reply.toString());
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
		}
	}
}
