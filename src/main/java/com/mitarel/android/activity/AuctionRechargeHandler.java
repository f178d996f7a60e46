/*
 * Updates the join-auction screen from messages posted by AuctionRefreshTask.request and by the
 * activity's own input checks. Message 4 opens a loading dialog and each other message closes it.
 */
package com.mitarel.android.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;

import org.json.JSONObject;

/**
 * 参加竞拍页消息：1 额度信息(obj 为JSON)，2 参加成功，3 服务器拒绝(obj 为原因)，4 开始请求，0 网络错误，
 * 8 额度不足，10 未填写，11 低于最低出价
 */
public class AuctionRechargeHandler extends Handler {

	AuctionRechargeActivity activity;

	public AuctionRechargeHandler(AuctionRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// This dismiss must run before the switch, so that error tips and the success finish do
		// not leave the dialog on screen.
		if (msg.what != 4 && activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		switch (msg.what) {
		case 0:
			MessageTip.makeText(activity, "网络连接失败，请稍后重试", 0).show();
			break;
		case 1:
			JSONObject data = (JSONObject) msg.obj;
			// Missing keys do not throw here; the opt methods return their default values instead.
			activity.remainCredit = data.optInt("balance");
			activity.rate = data.optDouble("rate");
			activity.minBid = data.optInt("minBid");
			activity.remainCreditText.setText(activity.remainCredit + "  元");
			// Math.round of rate times 100 shows a rate of 0.15 as 15%.
			activity.earnestMoneyText.setText("保证金比例：" + Math.round(activity.rate * 100) + "%");
			activity.currentMoneyText.setText("最低出价：￥" + activity.minBid);
			break;
		case 2:
			MessageTip.makeText(activity, "出价成功", 0).show();
			// RESULT_OK tells the screen that started this one that the bid went through.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			break;
		case 3:
			MessageTip.makeText(activity, (String) msg.obj, 0).show();
			break;
		case 4:
			activity.loadingDialog = new LoadingDialog(activity);
			activity.loadingDialog.show();
			break;
		case 8:
			MessageTip.makeText(activity, "剩余额度不足，请先充值", 0).show();
			break;
		case 10:
			MessageTip.makeText(activity, "请输入竞拍金额", 0).show();
			break;
		case 11:
			MessageTip.makeText(activity, "出价不得低于最低出价", 0).show();
			break;
		}
	}
}
