/*
 * Handles taps on the account screen's card list.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mitarel.model.BankCard;

/**
 * 点“添加提现账户”去绑定，点已绑定的账户弹出操作对话框
 */
public class BindingCardClickListener implements AdapterView.OnItemClickListener {

	AccountActivity activity;

	public BindingCardClickListener(AccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		BankCard card = (BankCard) activity.bankCards.get(position);
		// An id of 0 marks the placeholder row appended by CardListLoadTask, so tapping it opens
		// the binding screen for a new account.
		if (card.getId() == 0) {
			activity.startActivityForResult(new Intent(activity, BindingCardActivity.class), AccountActivity.REQUEST_ADD_CARD);
		} else {
			// The tapped card and its position are stored on the activity before the dialog opens,
			// because the dialog's actions read activity.bankCard.
			activity.bankCard = card;
			activity.selectedPosition = position;
			activity.cardSelectDialog.show();
		}
	}
}
