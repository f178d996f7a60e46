/* Stand-in for the Sina Weibo SDK: callback for a sign-in; onComplete gets the values for Oauth2AccessToken.parseAccessToken. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
