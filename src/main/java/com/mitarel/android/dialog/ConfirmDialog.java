/*
 * Builds a titled confirm/cancel dialog whose texts are filled in after construction through the
 * setters. Every enabled click closes it, and only the confirm button reaches the onConfirm hook
 * that subclasses override. setConfirmEnabled keeps the confirm button's enabled flag and its
 * background in step, and onClick checks that same flag itself.
 */
package com.mitarel.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mitarel.android.R;

/**
 * 确认对话框：标题、说明、确定/取消，确定后交给onConfirm
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	TextView titleText, messageText, confirmText, cancelText;

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.confirm_dialog);
		titleText = (TextView) findViewById(R.id.dialog_title);
		messageText = (TextView) findViewById(R.id.dialog_message);
		confirmText = (TextView) findViewById(R.id.dialog_ok);
		cancelText = (TextView) findViewById(R.id.dialog_cancel);
		confirmText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setMessageText(CharSequence message) {
		messageText.setText(message);
	}

	public void setConfirmText(String text) {
		confirmText.setText(text);
	}

	public void setCancelText(String text) {
		cancelText.setText(text);
	}

	// 不能确定时按钮变灰
	public void setConfirmEnabled(boolean enabled) {
		confirmText.setEnabled(enabled);
		confirmText.setBackgroundResource(enabled ? R.drawable.auction_but_bg : R.drawable.auction_but_bg_noenabled);
	}

	// 确定后的操作，由子类实现
	protected void onConfirm() {
	}

	@Override
	public void onClick(View v) {
		// A disabled confirm button leaves the dialog open and skips onConfirm, even if onClick is
		// reached directly.
		if (v == confirmText && !v.isEnabled()) {
			return;
		}
		dismiss();
		if (v == confirmText) {
			onConfirm();
		}
	}
}
