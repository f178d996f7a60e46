/*
 * Shows a simple page titled with the userName extra; a click on the back button, its only
 * registered listener, closes it.
 */
package com.mitarel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitarel.android.R;

/**
 * 他人资料页
 */
public class OtherProfileActivity extends SuperActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_page);
		((TextView) findViewById(R.id.title_text)).setText(String.valueOf(getIntent().getExtras().get("userName")));
		findViewById(R.id.back_but).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
