/*
 * Empties the whole price field of the upload screen when delete goes down. Returning false lets
 * the field still process the key.
 */
package com.mitarel.android.activity;

import android.view.KeyEvent;
import android.view.View;

/**
 * 按删除键清空整栏，按键仍交给输入框
 */
public class PriceKeyListener implements View.OnKeyListener {

	UploadActivity activity;

	public PriceKeyListener(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
			activity.priceEdit.setText("");
		}
		return false;
	}
}
