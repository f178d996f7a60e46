/*
 * Turns background results for the account screen into UI changes: the loaded balance, the card
 * list, server refusals and network errors. Background tasks post numbered messages, and this
 * handler reads and writes the activity's fields directly on the UI thread.
 */
package com.mitarel.android.activity;

import android.os.Handler;
import android.os.Message;

import com.mitarel.android.adapter.BindingCardAdapter;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;

import java.util.ArrayList;

/**
 * 账户页消息：1 余额已加载，2 银行卡列表已加载(obj)，4 按bankCards重建列表，5 正在提交，3 服务器拒绝(obj为原因)，0 网络错误
 */
public class AccountHandler extends Handler {

	AccountActivity activity;

	public AccountHandler(AccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message except 5 marks the end of a request, so any open loading dialog is closed
		// first. Message 5 is the one that opens the dialog.
		if (msg.what != 5 && activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		switch (msg.what) {
		case 0:
			MessageTip.makeText(activity, "网络连接失败，请稍后重试", 0).show();
			break;
		case 1:
			// The balance is cast to int before display, so 12.8 shows as 12.
			activity.accountText.setText(((int) AppConfig.currentUser.getBalance()) + "");// 账户余额(元)
			break;
		case 2:
			// There is no break here. After storing the new list, case 2 falls through to case 4,
			// so the adapter is rebuilt from that list.
			activity.bankCards = (ArrayList) msg.obj;
		case 4:
			activity.bindingCardAdapter = new BindingCardAdapter(activity, activity.bankCards);
			activity.bindingCardList.setAdapter(activity.bindingCardAdapter);
			break;
		case 3:
			MessageTip.makeText(activity, (String) msg.obj, 0).show();
			break;
		case 5:
			activity.loadingDialog = new LoadingDialog(activity, "正在提交…");
			activity.loadingDialog.show();
			break;
		default:
			break;
		}
	}
}
