/*
 * Tops up the user's balance. The entered amount is first paid through PayService.pay on a new
 * thread, and the recharge endpoint is told about it only if that call returns true. A 200 reply
 * updates the current user's balance. The handler then returns RESULT_OK with the whole-yuan
 * balance in the remain extra; every other outcome shows the text in obj.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.billing.PayService;
import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;
import com.mitarel.android.view.MessageTip;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 充值：经支付服务付款，付清后服务器记入余额，返回RESULT_OK与剩余额度 remain("N  元")
 */
public class RechargeActivity extends SuperActivity implements View.OnClickListener {

	EditText amountEdit;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Intent data = new Intent();
				// The balance is cast to int, so 120.5 becomes "120  元", with two spaces before
				// the unit.
				data.putExtra("remain", (int) AppConfig.currentUser.getBalance() + "  元");
				setResult(RESULT_OK, data);
				finish();
			} else {
				MessageTip.makeText(RechargeActivity.this, (String) msg.obj, 0).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		((TextView) findViewById(R.id.title_text)).setText("充值");
		findViewById(R.id.back_but).setOnClickListener(this);
		findViewById(R.id.recharge_but).setOnClickListener(this);
		amountEdit = (EditText) findViewById(R.id.recharge_amount);
	}

	@Override
	public void onClick(View v) {
		// Any click other than recharge, which here can only be back, closes the screen.
		if (v.getId() != R.id.recharge_but) {
			finish();
			return;
		}
		// Empty input counts as 0, so the check below rejects it together with negative amounts.
		final int amount = amountEdit.getText().length() == 0 ? 0 : Integer.valueOf(amountEdit.getText().toString());
		if (amount <= 0) {
			MessageTip.makeText(this, "请输入充值金额", 0).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The boolean from PayService.pay decides whether the server is told. false stops
				// here without sending any request.
				if (!PayService.pay(RechargeActivity.this, "充值" + amount + "元", amount)) {
					handler.obtainMessage(2, "支付未完成，充值失败").sendToTarget();
					return;
				}
				HashMap params = new HashMap();
				params.put("userId", AppConfig.currentUser.getUserId());
				params.put("amount", amount);
				try {
					JSONObject reply = HttpUtil.post("recharge", params);
					if (reply.getInt("code") == 200) {
						// The balance is stored before what 1 because the handler reads it to
						// build the remain extra.
						AppConfig.currentUser.setBalance(reply.getJSONObject("data").getDouble("balance"));
						handler.sendEmptyMessage(1);
					} else {
						handler.obtainMessage(2, reply.getString("msg")).sendToTarget();
					}
				} catch (Exception e) {
					// Any exception after a completed payment is also reported with the network
					// text.
					handler.obtainMessage(2, "网络连接失败，请稍后重试").sendToTarget();
				}
			}
		}).start();
	}
}
