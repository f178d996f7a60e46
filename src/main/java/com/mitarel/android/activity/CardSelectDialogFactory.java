/*
 * Gives the account screen's card dialog its two actions, both of which work on activity.bankCard.
 */
package com.mitarel.android.activity;

import android.content.Context;
import android.content.Intent;

import com.mitarel.android.dialog.CardSelectDialog;

/**
 * 账户页的提现账户对话框：修改账户去绑定页，解除绑定交给cardListRefreshTask
 */
public class CardSelectDialogFactory extends CardSelectDialog {

	AccountActivity activity;

	public CardSelectDialogFactory(AccountActivity activity, Context context, int theme) {
		super(context, theme);
		this.activity = activity;
	}

	@Override
	protected void onEdit() {
		Intent intent = new Intent(activity, BindingCardActivity.class);
		// The selected card is passed to the binding screen as tPfBankCardInfo for editing. Its
		// result comes back under REQUEST_ADD_CARD, the same code used for a new binding.
		intent.putExtra("tPfBankCardInfo", activity.bankCard);
		activity.startActivityForResult(intent, AccountActivity.REQUEST_ADD_CARD);
	}

	@Override
	protected void onChangeState() {
		new Thread(activity.cardListRefreshTask).start();
	}
}
