/*
 * A screen for editing a piece of text. It shows the "title" extra and pre-fills the "content"
 * extra, and its done button returns the trimmed text as "result". Both the back button and the
 * done button close the screen. Only the done button sets RESULT_OK, so going back leaves the
 * activity's default result.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitarel.android.R;

/**
 * 编辑一段文字：标题title，原文content，点"完成"以result返回
 */
public class EditContextActivity extends SuperActivity implements View.OnClickListener {

	EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_context);
		findViewById(R.id.back_but).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
		TextView done = (TextView) findViewById(R.id.funtion_but);
		done.setText("完成");
		done.setVisibility(View.VISIBLE);
		done.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.context_edt);
		contentEdit.setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		// Any other clicked view, in practice the back button, finishes without setting a result.
		if (v.getId() == R.id.funtion_but) {
			setResult(RESULT_OK, new Intent().putExtra("result", contentEdit.getText().toString().trim()));
		}
		finish();
	}
}
