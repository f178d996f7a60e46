/*
 * Shows the progress and the result of a comment submission on the comment screen.
 */
package com.mitarel.android.activity;

import android.os.Handler;
import android.os.Message;

import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;

/**
 * 评论提交：0 提交中，1 成功，2 失败提示
 */
public class CommentHandler extends Handler {

	ConmmentActivity activity;

	public CommentHandler(ConmmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.progressDialog = new LoadingDialog(activity, "提交中…");
			activity.progressDialog.show();
			return;
		}
		// This relies on message 0 having arrived first to create progressDialog. Messages 1 and 2
		// both show the text in obj, and only 1 closes the screen with RESULT_OK.
		activity.progressDialog.dismiss();
		MessageTip.makeText(activity, (String) msg.obj, 0).show();
		if (msg.what == 1) {
			activity.setResult(ConmmentActivity.RESULT_OK);
			activity.finish();
		}
	}
}
