package com.mitarel.android.activity;

import android.os.Bundle;

import com.mitarel.android.R;

/**
 * 充值(占位，由C区实现)
 */
public class RechargeActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_page);
	}
}
