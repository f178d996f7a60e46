/*
 * Stand-in for the Tencent XG push SDK: a push click reaches the activity in its intent.
 * The intent carries the push when it has the extra "custom_content" (JSON text) or "msgid";
 * "title" and "content" give the title and text. Each click is reported once.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushManager {

	private static final String EXTRA_CUSTOM = "custom_content";
	private static final String EXTRA_MSG_ID = "msgid";

	private XGPushManager() {
	}

	/** Returns the clicked push carried by the activity's intent, or null if there is none. */
	@SuppressWarnings("deprecation")
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity == null ? null : activity.getIntent();
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || !(extras.containsKey(EXTRA_CUSTOM) || extras.containsKey(EXTRA_MSG_ID))) {
			return null;
		}
		String custom = extras.getString(EXTRA_CUSTOM);
		if (custom == null && extras.get(EXTRA_MSG_ID) != null) {
			try {
				custom = new JSONObject().put(EXTRA_MSG_ID, String.valueOf(extras.get(EXTRA_MSG_ID))).toString();
			} catch (JSONException e) {
				custom = null;
			}
		}
		intent.removeExtra(EXTRA_CUSTOM);
		intent.removeExtra(EXTRA_MSG_ID);
		return new XGPushClickedResult(extras.getString("title"), extras.getString("content"), custom);
	}
}
