/*
 * A withdrawal screen. It lists the bank cards passed in the intent as radio buttons and, on
 * submit, posts the chosen card and amount to "withdraw" on a new thread. A handler then closes
 * the screen on success or shows a message. The chosen card and amount are stored in fields on the
 * main thread before the thread starts, and the worker reads them there.
 */
package com.mitarel.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.adapter.BindingCardAdapter;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;
import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;
import com.mitarel.model.BankCard;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提现到已绑定的账户，成功后返回RESULT_OK(余额已更新到当前用户)
 */
public class GetMoneyActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * Holds only the real cards, in the same order as the radio buttons.
	 */
	ArrayList cards = new ArrayList();
	RadioGroup cardGroup;
	EditText moneyEdit;
	LoadingDialog loadingDialog;
	String amount;
	BankCard card;

	// 1 提现成功，2 服务器拒绝(obj为原因)，0 网络错误
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome closes the loading dialog that onClick opened before starting the
			// request.
			loadingDialog.dismiss();
			if (msg.what == 1) {
				setResult(RESULT_OK);
				finish();
			} else {
				MessageTip.makeText(GetMoneyActivity.this, msg.what == 2 ? (String) msg.obj : "网络连接失败，请稍后重试", 0).show();
			}
		}
	};

	Runnable withdrawTask = new Runnable() {
		@Override
		public void run() {
			HashMap params = new HashMap();
			params.put("userId", AppConfig.currentUser.getUserId());
			params.put("cardId", card.getId());
			// The amount is sent as the trimmed text that was typed in, without parsing.
			params.put("amount", amount);
			try {
				JSONObject reply = HttpUtil.post("withdraw", params);
				if (reply.getInt("code") == 200) {
					// The server's new balance replaces the local one before the success message,
					// so the screen that opened this one reads the updated value.
					AppConfig.currentUser.setBalance(reply.getJSONObject("data").getDouble("balance"));
					handler.sendEmptyMessage(1);
				} else {
					handler.obtainMessage(2, reply.getString("msg")).sendToTarget();
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_money);
		((TextView) findViewById(R.id.title_text)).setText("提现");
		findViewById(R.id.back_but).setOnClickListener(this);
		findViewById(R.id.get_money_submit).setOnClickListener(this);
		((TextView) findViewById(R.id.get_money_balance)).setText("账户余额：" + (int) AppConfig.currentUser.getBalance() + " 元");
		moneyEdit = (EditText) findViewById(R.id.get_money_edit);
		cardGroup = (RadioGroup) findViewById(R.id.get_money_cards);
		// The extra must be an ArrayList of BankCard, or the casts throw.
		ArrayList list = (ArrayList) getIntent().getSerializableExtra("tPfBankCardInfoList");
		for (int i = 0; i < list.size(); i++) {
			BankCard c = (BankCard) list.get(i);
			if (c.getId() == 0)
				continue;// 添加提现账户
			cards.add(c);
			RadioButton radio = new RadioButton(this);
			// Radio ids are 1-based positions in cards; for example, with a placeholder followed
			// by two cards, the two real cards get ids 1 and 2.
			radio.setId(cards.size());
			radio.setText(BindingCardAdapter.BANK_NAMES[c.getCardType() - 1] + "  " + c.getCardNumber());
			cardGroup.addView(radio);
		}
		// This selects the first real card by default.
		cardGroup.check(1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_but) {
			finish();
			return;
		}
		// The checked id, minus 1, maps back to the card's index in cards.
		card = (BankCard) cards.get(cardGroup.getCheckedRadioButtonId() - 1);
		amount = moneyEdit.getText().toString().trim();
		loadingDialog = new LoadingDialog(this, "正在提交…");
		loadingDialog.show();
		new Thread(withdrawTask).start();
	}
}
