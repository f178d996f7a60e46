/*
 * Sends an appeal for one item. It gathers the user id, reason and location from the activity,
 * adds each chosen picture as Base64 text, posts to "appeal" and reports back only through
 * activity.handler messages.
 */
package com.mitarel.android.activity;

import android.util.Base64;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * 提交申述：原因、图片(Base64)、位置
 */
public class StateSubmitTask implements Runnable {

	StateSubmitActivity activity;

	public StateSubmitTask(StateSubmitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Sent first, so the loading dialog is queued ahead of the result message that dismisses
		// it.
		activity.handler.sendEmptyMessage(0);
		HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("itemId", activity.itemId);
		params.put("type", activity.reasonType);
		params.put("reason", activity.reasonText);
		params.put("latitude", activity.latitude);
		params.put("longitude", activity.longitude);
		try {
			for (int i = 0; i < activity.imagePaths.length; i++) {
				if (activity.imagePaths[i] != null) {
					byte[] bytes = Files.readAllBytes(new File(activity.imagePaths[i]).toPath());
					// The key keeps the slot index, so paths {a, null, c} send only pic0 and pic2.
					// NO_WRAP keeps line breaks out of the text.
					params.put("pic" + i, Base64.encodeToString(bytes, Base64.NO_WRAP));
				}
			}
			JSONObject reply = HttpUtil.post("appeal", params);
			boolean ok = reply.getInt("code") == 200;
			activity.handler.obtainMessage(ok ? 1 : 2, ok ? "申述已提交，请等待处理" : reply.optString("msg")).sendToTarget();
		} catch (Exception e) {
			// Any failure ends here as message 2: reading a picture, the request, or a reply
			// without an integer code.
			activity.handler.obtainMessage(2, "提交失败，请稍后再试").sendToTarget();
		}
	}
}
