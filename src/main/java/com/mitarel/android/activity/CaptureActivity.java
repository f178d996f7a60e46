/*
 * Takes a confirmation code typed by the user and hands it back to the caller as the code extra.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitarel.android.R;

/**
 * 扫码设备的替身：这里没有摄像头，手动输入确认码，以 code 返回
 */
public class CaptureActivity extends SuperActivity implements View.OnClickListener {

	EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((TextView) findViewById(R.id.title_text)).setText("扫描确认码");
		findViewById(R.id.back_but).setOnClickListener(this);
		findViewById(R.id.capture_ok).setOnClickListener(this);
		codeEdit = (EditText) findViewById(R.id.capture_code);
	}

	@Override
	public void onClick(View v) {
		// Only the OK button sets RESULT_OK with the trimmed code. The back button finishes
		// without setting a result, so the caller receives the default canceled result.
		if (v.getId() == R.id.capture_ok) {
			Intent data = new Intent();
			data.putExtra("code", codeEdit.getText().toString().trim());
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
