/* Stand-in for the Sina Weibo SDK: callbacks for share results. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
