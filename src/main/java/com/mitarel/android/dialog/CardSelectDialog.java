/*
 * Shows a three-choice dialog and routes each click to an empty protected hook, so callers
 * subclass it and override onEdit or onChangeState to act; the cancel choice only closes it.
 */
package com.mitarel.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.mitarel.android.R;

/**
 * 提现账户操作对话框：修改账户交给onEdit，解除绑定交给onChangeState
 */
public class CardSelectDialog extends Dialog implements View.OnClickListener {

	public CardSelectDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.card_select_dialog);
		findViewById(R.id.card_edit).setOnClickListener(this);
		findViewById(R.id.card_state).setOnClickListener(this);
		findViewById(R.id.card_cancel).setOnClickListener(this);
	}

	protected void onEdit() {
	}

	protected void onChangeState() {
	}

	@Override
	public void onClick(View v) {
		// The dialog closes on every click, cancel included, before any hook is called.
		dismiss();
		if (v.getId() == R.id.card_edit) {
			onEdit();
		} else if (v.getId() == R.id.card_state) {
			onChangeState();
		}
	}
}
