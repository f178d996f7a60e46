/*
 * Renders the caller's BankCard list. A card with id 0 becomes the add-account row; every other
 * card shows the icon and name chosen by its card type, plus its number and holder.
 */
package com.mitarel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.model.BankCard;

import java.util.ArrayList;

/**
 * 提现账户列表；id为0的一项是“添加提现账户”
 */
public class BindingCardAdapter extends BaseAdapter {

	// 账户类型从1开始：1 支付宝，2 微信支付，3-7 银行
	public static final String[] BANK_NAMES = { "支付宝", "微信支付", "中国农业银行", "中国工商银行", "招商银行", "中国建设银行", "中国银行" };

	/**
	 * Same order as BANK_NAMES, so one type index selects both the icon and the name.
	 */
	static final int[] BANK_ICONS = { R.drawable.pay_zfb, R.drawable.pay_wx, R.drawable.bank_1, R.drawable.bank_2,
			R.drawable.bank_3, R.drawable.bank_4, R.drawable.bank_5 };

	Context context;
	ArrayList cards;

	public BindingCardAdapter(Context context, ArrayList cards) {
		this.context = context;
		this.cards = cards;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.binding_card_item, parent, false);
		BankCard card = (BankCard) cards.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.card_icon);
		TextView bank = (TextView) convertView.findViewById(R.id.card_bank);
		TextView number = (TextView) convertView.findViewById(R.id.card_number);
		if (card.getId() == 0) {
			// INVISIBLE rather than GONE keeps the icon's space, so the add row stays aligned with
			// the card rows.
			icon.setVisibility(View.INVISIBLE);
			bank.setText("+ 添加提现账户");
			number.setText("");
		} else {
			// Reset on every bind, because a recycled view may come from the add row that hid the
			// icon.
			icon.setVisibility(View.VISIBLE);
			// Type 1 maps to index 0, so type 3 gives bank_1 and the third name. A type outside 1
			// to 7 throws ArrayIndexOutOfBoundsException.
			icon.setImageResource(BANK_ICONS[card.getCardType() - 1]);
			bank.setText(BANK_NAMES[card.getCardType() - 1]);
			number.setText(card.getCardNumber() + "  " + card.getHolderName());
		}
		return convertView;
	}
}
