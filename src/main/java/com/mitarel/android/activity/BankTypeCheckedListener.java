/*
 * Switches the binding form between the two account kinds as the radio choice changes.
 */
package com.mitarel.android.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.mitarel.android.R;

/**
 * 切换支付宝(payType 1)与银行卡(payType 2)：银行卡时显示所属银行
 */
public class BankTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {

	BindingCardActivity activity;

	public BankTypeCheckedListener(BindingCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Checking R.credit.left selects payType 1 and hides the bank row. Any other button
		// selects payType 2 and shows it, with the label and hint changed to match.
		boolean alipay = checkedId == R.credit.left;
		activity.payType = alipay ? 1 : 2;
		activity.bankParentLayout.setVisibility(alipay ? View.GONE : View.VISIBLE);
		activity.cardNumText.setText(alipay ? "账号" : "卡号");
		activity.cardNumEdit.setHint(alipay ? "请输入您的支付宝账户" : "请输入银行卡号");
	}
}
