/*
 * Recomputes the deposit line of the recharge screen after each edit of the bid amount, using the
 * activity's rate.
 */
package com.mitarel.android.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入竞拍金额时显示所需保证金
 */
public class AuctionAmountWatcher implements TextWatcher {

	AuctionRechargeActivity activity;

	public AuctionAmountWatcher(AuctionRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			// The deposit is the bid times the rate, truncated to int. For example, bid 1000 at
			// rate 0.15 shows 15% and 150.
			activity.earnestMoneyText.setText("保证金比例：" + Math.round(activity.rate * 100) + "%，需保证金￥"
					+ (int) (Integer.valueOf(s.toString()) * activity.rate));
		} catch (NumberFormatException e) {
			// Empty or non-numeric input throws NumberFormatException, so only the percentage is
			// shown.
			activity.earnestMoneyText.setText("保证金比例：" + Math.round(activity.rate * 100) + "%");
		}
	}
}
