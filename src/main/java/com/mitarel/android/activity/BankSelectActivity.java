/*
 * Lists a slice of the bank names and returns the chosen name to the caller, together with a card
 * type code.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.adapter.BindingCardAdapter;

import java.util.Arrays;

/**
 * 选择银行：返回name和cardtype(3-7)
 */
public class BankSelectActivity extends SuperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_select);
		((TextView) findViewById(R.id.title_text)).setText("选择银行");
		findViewById(R.id.back_but).setOnClickListener(this);
		ListView bankList = (ListView) findViewById(R.id.bank_list);
		// copyOfRange with 2 and 7 takes entries 2 through 6 of BANK_NAMES, which is five banks.
		bankList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1,
				Arrays.copyOfRange(BindingCardAdapter.BANK_NAMES, 2, 7)));
		bankList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent data = new Intent();
		// List position p maps back to BANK_NAMES[p + 2] and card type p + 3. The first row is
		// name index 2 with cardtype 3, and the last row is index 6 with cardtype 7.
		data.putExtra("name", BindingCardAdapter.BANK_NAMES[position + 2]);
		data.putExtra("cardtype", position + 3);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so a click leaves without setting a
		// result.
		finish();
	}
}
