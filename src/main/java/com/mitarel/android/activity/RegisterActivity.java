/*
 * Registers a new account, or with from=reset resets a password, after checking the phone and
 * password locally. The request runs on a new thread, and its reply drives the inline handler. A
 * 200 reply stores the returned user and flags the login change, and the screen then closes with
 * RESULT_OK. With from=toPerfect the screen opens PerfectInfoActivity at once and closes with
 * whatever result that returns.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;
import com.mitarel.android.util.ValidateUtil;
import com.mitarel.android.view.MessageTip;
import com.mitarel.model.User;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 注册；from=reset 时重设密码，from=toPerfect 时转到完善资料。完成后已登录，返回RESULT_OK
 */
public class RegisterActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to the profile-completion result.
	 */
	public static final int REQUEST_PERFECT = 30;

	EditText phoneEdit, passwordEdit;
	/**
	 * Read once in onCreate and used both for the title and for choosing the endpoint.
	 */
	String from;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setResult(RESULT_OK);
				finish();
				break;
			case 2:
				MessageTip.makeText(RegisterActivity.this, (String) msg.obj, 0).show();
				break;
			// Code 0 and any other code show the network failure text.
			default:
				MessageTip.makeText(RegisterActivity.this, "网络连接失败，请稍后重试", 0).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		from = getIntent().getStringExtra("from");
		findViewById(R.id.back_but).setOnClickListener(this);
		TextView submit = (TextView) findViewById(R.login.submit_but);
		submit.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText("reset".equals(from) ? "重设密码" : "注册");
		phoneEdit = (EditText) findViewById(R.login.phone_num_edt);
		passwordEdit = (EditText) findViewById(R.login.password_edt);
		// The register layout is still built first; the profile form is then launched directly on
		// creation.
		if ("toPerfect".equals(from)) {
			startActivityForResult(new Intent(this, PerfectInfoActivity.class), REQUEST_PERFECT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PERFECT) {
			// The child's result is passed through unchanged: RESULT_OK after the profile is
			// saved, or RESULT_CANCELED after its back button.
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_but) {
			finish();
			return;
		}
		final String phone = phoneEdit.getText().toString();
		final String password = passwordEdit.getText().toString();
		if (!ValidateUtil.isPhoneNumber(phone)) {
			MessageTip.makeText(this, "请输入正确的手机号码", 0).show();
			return;
		}
		// checkPassword returns 1 when the password is valid. 2 selects the length text, and any
		// other value selects the letters-and-digits text.
		int check = ValidateUtil.checkPassword(password);
		if (check != 1) {
			MessageTip.makeText(this, check == 2 ? "密码长度应为6到16位" : "密码只能包含字母和数字", 0).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap params = new HashMap();
				params.put("phone", phone);
				params.put("password", password);
				try {
					// The same phone and password params go to resetPassword or to register,
					// depending on from, and both replies are handled alike.
					JSONObject reply = HttpUtil.post("reset".equals(from) ? "resetPassword" : "register", params);
					if (reply.getInt("code") == 200) {
						// A password reset also logs the user in with the returned data.
						AppConfig.currentUser = User.fromJson(reply.getJSONObject("data"));
						AppConfig.loginStateChanged = true;
						handler.sendEmptyMessage(1);
					} else {
						handler.obtainMessage(2, reply.getString("msg")).sendToTarget();
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
}
