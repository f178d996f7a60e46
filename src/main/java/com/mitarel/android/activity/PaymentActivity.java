/*
 * Pays for an auction from the user's balance. onCreate copies the intent extras into fixed
 * request params and fills in the summary texts. The pay button posts those params to the pay
 * endpoint on a new thread. On success the returned balance is stored on the current user, and the
 * inline handler closes the screen with RESULT_OK; otherwise it shows the text in obj.
 */
package com.mitarel.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;
import com.mitarel.android.view.MessageTip;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 余额支付：出价(price，本次付pay)、一口价(from=fixedprice)或余款(from=payLeft)，付清后RESULT_OK
 */
public class PaymentActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * Filled once in onCreate and reused for every tap on pay, so repeated taps send the same
	 * request.
	 */
	HashMap params = new HashMap();

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every code other than 1 is an error whose obj must be a String.
			if (msg.what == 1) {
				setResult(RESULT_OK);
				finish();
			} else {
				MessageTip.makeText(PaymentActivity.this, (String) msg.obj, 0).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
		((TextView) findViewById(R.id.title_text)).setText("支付");
		findViewById(R.id.back_but).setOnClickListener(this);
		findViewById(R.id.pay_but).setOnClickListener(this);
		String from = getIntent().getStringExtra("from");
		// Missing int and long extras default to 0, so an absent price, pay or itemId is sent as
		// 0.
		int price = getIntent().getIntExtra("price", 0);
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("itemId", getIntent().getLongExtra("itemId", 0));
		params.put("from", from);
		params.put("price", price);
		// pay is the amount charged now and is shown beside price. For from=payLeft the summary
		// shows only the remaining-payment label, with no amounts.
		params.put("pay", getIntent().getIntExtra("pay", 0));
		((TextView) findViewById(R.id.pay_name)).setText(getIntent().getStringExtra("dinnerName"));
		((TextView) findViewById(R.id.pay_amount)).setText("payLeft".equals(from) ? "支付余款"
				: ("fixedprice".equals(from) ? "一口价：￥" : "出价：￥") + price + "，本次支付：￥" + params.get("pay"));
		((TextView) findViewById(R.id.pay_balance)).setText("账户余额：￥" + (int) AppConfig.currentUser.getBalance());
	}

	@Override
	public void onClick(View v) {
		// Any click other than pay, which here can only be back, closes the screen.
		if (v.getId() != R.id.pay_but) {
			finish();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject reply = HttpUtil.post("pay", params);
					if (reply.getInt("code") == 200) {
						// The balance is updated before what 1, so it is already current when the
						// screen closes.
						AppConfig.currentUser.setBalance(reply.getJSONObject("data").getDouble("balance"));
						handler.sendEmptyMessage(1);
					} else {
						handler.obtainMessage(2, reply.getString("msg")).sendToTarget();
					}
				} catch (Exception e) {
					// Network and parse failures are sent as a String, so the handler can show
					// them as they are.
					handler.obtainMessage(2, "网络连接失败，请稍后重试").sendToTarget();
				}
			}
		}).start();
	}
}
