/*
 * Applies results from the deposit page's background work on the handler's thread. Every message
 * except 0, unknown codes included, first closes the loading dialog.
 */
package com.mitarel.android.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;

/**
 * 保证金页消息：0 开始请求，1 余额已刷新(obj为整数元)，2 已发布，8 余额不足，9 失败(obj为原因)
 */
public class UploadFinishHandler extends Handler {

	UploadFinishActivity activity;

	public UploadFinishHandler(UploadFinishActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0 && activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		switch (msg.what) {
		case 0:
			activity.loadingDialog = new LoadingDialog(activity);
			activity.loadingDialog.show();
			break;
		case 1:
			activity.remainCreditView.setText(msg.obj + "  元");
			// The (int) cast drops any fraction, so a caution of 120.5 becomes 120, which is both
			// shown and stored in requiredCredit.
			activity.requiredCredit = (int) activity.itemInfo.getCaution();
			activity.earnestMoneyView.setText(activity.requiredCredit + "  元");
			break;
		case 2:
			// Returns to the caller, which UploadHandler starts with request code 2.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			break;
		case 8:
			MessageTip.makeText(activity, "余额不足，请先充值", 0).show();
			break;
		case 9:
			MessageTip.makeText(activity, (String) msg.obj, 0).show();
			break;
		default:
			break;
		}
	}
}
