/*
 * Applies the payment screen's message codes. It fills the price, paid, owed and credit views from
 * the loaded JSON, and closes with RESULT_OK after a successful payment. It also opens and closes
 * the loading dialog around requests.
 */
package com.mitarel.android.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;

import org.json.JSONObject;

/**
 * 支付竞拍页消息：1 应付与额度(obj 为JSON)，2 支付成功，3 服务器拒绝(obj 为原因)，4 开始请求，0 网络错误，8 额度不足
 */
public class PayChargeHandler extends Handler {

	PayChargeActivity activity;

	public PayChargeHandler(PayChargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every code except 4 closes the dialog. The null check covers codes that arrive before
		// the first request dialog exists.
		if (msg.what != 4 && activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		// Codes without a case do nothing beyond closing the dialog.
		switch (msg.what) {
		case 0:
			MessageTip.makeText(activity, "网络连接失败，请稍后重试", 0).show();
			break;
		case 1:
			JSONObject data = (JSONObject) msg.obj;
			// optInt gives 0 for a missing key, so a partial reply shows zeros rather than
			// failing. price becomes maxAmount, left the amount still owed, and balance the
			// remaining credit.
			activity.maxAmount = data.optInt("price");
			activity.requiredAmount = data.optInt("left");
			activity.balance = data.optInt("balance");
			activity.topPriceView.setText("我的竞拍价格：￥" + activity.maxAmount);
			// paid is only displayed and is not stored on the activity.
			activity.currentMoneyView.setText("已支付保证金：￥" + data.optInt("paid"));
			activity.earnestMoneyView.setText("金额：￥" + activity.requiredAmount);
			activity.remainCreditView.setText(activity.balance + "  元");
			break;
		case 2:
			MessageTip.makeText(activity, "支付成功", 0).show();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			break;
		case 3:
			MessageTip.makeText(activity, (String) msg.obj, 0).show();
			break;
		case 4:
			// The dialog is kept on the activity, so the next reply can dismiss it.
			activity.loadingDialog = new LoadingDialog(activity);
			activity.loadingDialog.show();
			break;
		case 8:
			MessageTip.makeText(activity, "剩余额度不足，请先充值", 0).show();
			break;
		}
	}
}
