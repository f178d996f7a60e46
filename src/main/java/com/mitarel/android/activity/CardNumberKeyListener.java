/*
 * Wipes the entire card number field when delete is pressed down, instead of removing one
 * character. Returning false lets the field still process the key.
 */
package com.mitarel.android.activity;

import android.view.KeyEvent;
import android.view.View;

/**
 * 按删除键清空卡号(同发布页的价格输入框)，按键仍交给输入框
 */
public class CardNumberKeyListener implements View.OnKeyListener {

	BindingCardActivity activity;

	public CardNumberKeyListener(BindingCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DEL == keyCode)
			activity.cardNumEdit.setText("");
		return false;
	}
}
