/*
 * Turns the login screen's message codes into UI. It opens and closes the loading dialog, shows
 * error texts, and on success closes the screen with RESULT_OK.
 */
package com.mitarel.android.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;

/**
 * 登录页消息：1 登录成功，2 服务器拒绝(obj为原因)，3 开始登录，0 网络错误，9/10/11 输入有误
 */
public class LoginHandler extends Handler {

	LoginInActivity activity;

	public LoginHandler(LoginInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every code except 3, which starts a login, closes the dialog. The null check covers
		// codes that arrive before any dialog was ever created, such as the input errors 9 to 11.
		if (msg.what != 3 && activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		switch (msg.what) {
		case 0:
			MessageTip.makeText(activity, "网络连接失败，请稍后重试", 0).show();
			break;
		case 1:
			// By the time code 1 arrives, LoginRunnable has already stored the user in
			// AppConfig.currentUser.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			break;
		case 2:
			MessageTip.makeText(activity, (String) msg.obj, 0).show();
			break;
		case 3:
			// A new dialog is made for each attempt and kept on the activity, so the next message
			// can dismiss it.
			activity.loadingDialog = new LoadingDialog(activity, "正在登录…");
			activity.loadingDialog.show();
			break;
		case 9:
			MessageTip.makeText(activity, "请输入正确的手机号码", 0).show();
			break;
		case 10:
			MessageTip.makeText(activity, "密码长度应为6到16位", 0).show();
			break;
		case 11:
			MessageTip.makeText(activity, "密码只能包含字母和数字", 0).show();
			break;
		default:
			break;
		}
	}
}
