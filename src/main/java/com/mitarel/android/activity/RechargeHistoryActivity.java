/*
 * Shows the simple page layout titled as recharge history. Its only registered click, the back
 * button, closes it.
 */
package com.mitarel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitarel.android.R;

/**
 * 充值记录
 */
public class RechargeHistoryActivity extends SuperActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_page);
		((TextView) findViewById(R.id.title_text)).setText("充值记录");
		findViewById(R.id.back_but).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
