/*
 * Dialog for raising a bid. setRaiseAmounts fixes the starting amount, the minimum and the step,
 * and the minus and plus buttons move the amount by that step. OK dismisses first and then passes
 * the amount to onConfirm, which subclasses override.
 */
package com.mitarel.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.model.Bid;

import java.util.List;

/**
 * 加价确认对话框：标题、说明、加价金额(以加价幅度增减，不低于最低金额)，确定后交给onConfirm
 */
public class BidConfirmDialog extends Dialog implements View.OnClickListener {

	TextView titleText, messageText, amountText;
	int amount, minAmount, increment;

	public BidConfirmDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.bid_confirm_dialog);
		titleText = (TextView) findViewById(R.id.dialog_title);
		messageText = (TextView) findViewById(R.id.dialog_message);
		amountText = (TextView) findViewById(R.id.raise_amount);
		findViewById(R.id.raise_minus).setOnClickListener(this);
		findViewById(R.id.raise_plus).setOnClickListener(this);
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setMessageText(CharSequence message) {
		messageText.setText(message);
	}

	// 至少加amount，每次增减increment
	public void setRaiseAmounts(int amount, int increment) {
		// Call before showing. Until then amount and increment are 0, so plus changes nothing.
		this.amount = minAmount = amount;
		this.increment = increment;
		amountText.setText("￥" + amount);
	}

	public void setRaiseAmount(int increment) {
		setRaiseAmounts(increment, increment);
	}

	public int getRaiseAmount() {
		return amount;
	}

	// 自己在bids中的上次出价，没有时为当前价
	protected static double ownLastPrice(List bids, double currentPrice) {
		// Returns the first matching bid in list order, which is the latest only if bids lists the
		// newest first.
		for (Object object : bids) {
			if (((Bid) object).getUserId() == AppConfig.currentUser.getUserId()) {
				return ((Bid) object).getPrice();
			}
		}
		return currentPrice;
	}

	// 确定加价，由子类下单
	protected void onConfirm(int amount) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// With a minimum of 50 and a step of 10, minus at 50 is ignored since 40 < 50, plus gives
		// 60, and minus then returns to 50. There is no upper limit.
		if (id == R.id.raise_minus && amount - increment >= minAmount) {
			amount -= increment;
		} else if (id == R.id.raise_plus) {
			amount += increment;
		} else if (id == R.id.dialog_ok) {
			dismiss();
			onConfirm(amount);
		} else if (id == R.id.dialog_cancel) {
			dismiss();
		}
		// Runs after every button, OK and cancel included, so the label always shows the current
		// amount.
		amountText.setText("￥" + amount);
	}
}
