/*
 * Reflects the save of a withdrawal account on the binding screen, driven by messages from
 * BindingCardSaveTask.
 */
package com.mitarel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;

/**
 * 绑定账户页消息：1 正在保存，2 已保存(带bankcard和oldCardId返回)，3 服务器拒绝(obj为原因)，0 网络错误
 */
public class BindingCardHandler extends Handler {

	BindingCardActivity activity;

	public BindingCardHandler(BindingCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Message 1 opens the progress dialog, and every other message closes it.
		if (msg.what != 1 && activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		switch (msg.what) {
		case 0:
			MessageTip.makeText(activity, "网络连接失败，请稍后重试", 0).show();
			break;
		case 1:
			activity.progressDialog = new LoadingDialog(activity, "正在保存…");
			activity.progressDialog.show();
			break;
		case 2:
			Intent data = new Intent();
			// Returns the card, which by now carries the server's id and state, together with
			// cardId. The save task treats a cardId of 0 as a new binding, so the caller can tell
			// whether to add the card or replace an existing entry.
			data.putExtra("bankcard", activity.cardInfo);
			data.putExtra("oldCardId", activity.cardId);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
			break;
		case 3:
			MessageTip.makeText(activity, (String) msg.obj, 0).show();
			break;
		default:
			break;
		}
	}
}
