/*
 * Shows StateSubmitTask's progress on the activity. What 0 opens the loading dialog; every other
 * code closes it and shows msg.obj, and only 1 also returns RESULT_OK and finishes.
 */
package com.mitarel.android.activity;

import android.os.Handler;
import android.os.Message;

import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;

/**
 * 申述提交：0 提交中，1 成功，2 失败提示
 */
public class StateSubmitHandler extends Handler {

	StateSubmitActivity activity;

	public StateSubmitHandler(StateSubmitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.loadingDialog = new LoadingDialog(activity, "提交中…");
			activity.loadingDialog.show();
			return;
		}
		// Null only if a result arrives before any 0 message.
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		MessageTip.makeText(activity, (String) msg.obj, 0).show();
		if (msg.what == 1) {
			activity.setResult(StateSubmitActivity.RESULT_OK);
			activity.finish();
		}
	}
}
