/*
 * Collects the user's name, gender, age, career and profile, and refuses to submit while any text
 * field is empty. It then posts the data to perfectInfo on a new thread. On code 200 the reply
 * replaces the global user and the login change is flagged before the screen closes with
 * RESULT_OK. A server msg or a network failure is shown instead.
 */
package com.mitarel.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;
import com.mitarel.android.view.MessageTip;
import com.mitarel.model.User;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 完善资料：姓名、性别、年龄、职业、个人简介，成功后登录状态为200，返回RESULT_OK
 */
public class PerfectInfoActivity extends SuperActivity implements View.OnClickListener {

	EditText nameEdit, ageEdit, careerEdit, profileEdit;
	RadioGroup genderGroup;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				setResult(RESULT_OK);
				finish();
			} else {
				// Code 0 carries no obj, so a null obj stands for a network failure and gets the
				// generic text.
				MessageTip.makeText(PerfectInfoActivity.this, msg.obj == null ? "网络连接失败，请稍后重试" : (String) msg.obj, 0).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perfect_info);
		((TextView) findViewById(R.id.title_text)).setText("完善资料");
		findViewById(R.id.back_but).setOnClickListener(this);
		// The form's views are looked up through R.login ids, while the shared back button uses
		// R.id.
		findViewById(R.login.submit_but).setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.login.name_edt);
		ageEdit = (EditText) findViewById(R.login.age_edt);
		careerEdit = (EditText) findViewById(R.login.career_edt);
		profileEdit = (EditText) findViewById(R.login.profile_edt);
		genderGroup = (RadioGroup) findViewById(R.login.gender_group);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_but) {
			finish();
			return;
		}
		final HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("name", nameEdit.getText().toString().trim());
		// Gender is 2 only when the female button is checked; any other state, including nothing
		// checked, sends 1.
		params.put("gender", genderGroup.getCheckedRadioButtonId() == R.login.gender_female ? 2 : 1);
		// Age is sent as trimmed text and is not parsed into a number.
		params.put("age", ageEdit.getText().toString().trim());
		params.put("career", careerEdit.getText().toString().trim());
		params.put("profile", profileEdit.getText().toString().trim());
		// Any field that is empty after trimming blocks the request before a thread starts; an age
		// made only of spaces is one example.
		if (params.containsValue("")) {
			MessageTip.makeText(this, "请填写完整的资料", 0).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject reply = HttpUtil.post("perfectInfo", params);
					if (reply.getInt("code") == 200) {
						// The new user and the loginStateChanged flag are both set before what 1,
						// so they are in place when the screen finishes.
						AppConfig.currentUser = User.fromJson(reply.getJSONObject("data"));
						AppConfig.loginStateChanged = true;
						handler.sendEmptyMessage(1);
					} else {
						handler.obtainMessage(2, reply.getString("msg")).sendToTarget();
					}
				} catch (Exception e) {
					// Any exception sends what 0 with no obj, which the handler shows as the
					// network text.
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
}
