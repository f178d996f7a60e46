/*
 * Login screen that checks the phone number and password on the UI thread and then runs the login
 * on a background thread. Validation failures are not shown here directly; they are posted to the
 * handler as message codes 9, 10 or 11. The register and forgot-password buttons both open
 * RegisterActivity, and the forgot-password one adds "from"="reset". When a login or register
 * request returns RESULT_OK, this screen finishes with RESULT_OK. onCreate reads the launch "from"
 * extra, the preferences, the device id and the channel id before it wires the views.
 */
package com.mitarel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.util.FileUtil;
import com.mitarel.android.util.ValidateUtil;
import com.mitarel.android.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录
 *
 */
public class LoginInActivity extends SuperActivity implements View.OnClickListener {
	
	/**
	 * Request codes checked in onActivityResult. REQUEST_REGISTER is the one used when this screen
	 * starts RegisterActivity.
	 */
	public static final int REQUEST_LOGIN = 20;
	public static final int REQUEST_REGISTER = 21;

	private EditText phoneEdit;
	private EditText passwordEdit;
	private TextView loginButton;
	private TextView registerButton;
	
	/**
	 * The intent field is reused by every navigation branch. phone and password are set from the
	 * inputs just before the login thread starts.
	 */
	Intent intent;
	LoadingDialog loadingDialog ;
	String phone;
	String password;
	SharedPreferences preferences;
	String deviceId;
	private int retryCount;
	private int channelId;
	private String fromSource;
	
	/**
	 * The handler gets this activity at field initialisation, so it exists before onCreate runs.
	 */
	Handler handler = new LoginHandler(this);

	private void initViews() {
		RelativeLayout backButton = (RelativeLayout)this.findViewById(R.id.back_but);
		backButton.setOnClickListener(this);
		
		TextView titleTv = (TextView)this.findViewById(R.id.title_text);
		titleTv.setText("登录");
		
		phoneEdit = (EditText)this.findViewById(R.login.phone_num_edt);
		passwordEdit = (EditText)this.findViewById(R.login.password_edt);

		loginButton = (TextView)this.findViewById(R.login.login_but);
		loginButton.setOnClickListener(this);
		
		registerButton = (TextView)this.findViewById(R.login.register_but);
		registerButton.setOnClickListener(this);
		
		Button fPwBtn = (Button)this.findViewById(R.login.pwforgetBtn);
		fPwBtn.setOnClickListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches do the same thing: they return an empty Intent with RESULT_OK and finish.
		// The caller sees success whether the user signed in through a child screen or registered.
		if ( requestCode == REQUEST_LOGIN && resultCode == RESULT_OK ) {
			intent = new Intent();
			this.setResult(RESULT_OK, intent);
			finish();
		} else if ( requestCode == REQUEST_REGISTER && resultCode == RESULT_OK ) {
			intent = new Intent();
			this.setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_but: 
			finish();
			break;
		case R.login.login_but :

			phone = phoneEdit.getText().toString();
			password = passwordEdit.getText().toString();
			// An invalid phone number posts code 9 and leaves the switch, so the password is not
			// checked and no login thread starts.
			if (! ValidateUtil.isPhoneNumber(phone)) {
				handler.sendEmptyMessage(9);
				break;
			}
			// checkPassword result 2 maps to handler code 10 and 3 maps to 11. Any other result
			// falls through to the login. The return statements leave onClick, which has the same
			// effect as break here.
			switch (ValidateUtil.checkPassword(password)) {
			case 2:
				handler.sendEmptyMessage(10);
				return;
			case 3:
				handler.sendEmptyMessage(11);
				return;
			default:
				break;
			}
			
			// Each tap that passes validation starts a new thread running the same loginRunnable.
			new Thread(loginRunnable).start();
			break;
		case R.login.register_but : 
			intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, REQUEST_REGISTER);
			break;
		// The reset flow is started without a request code, so its outcome never finishes this
		// screen.
		case R.login.pwforgetBtn :
			intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("from", "reset");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_in);
		fromSource = getIntent().getStringExtra("from");
		// Opens the private "pfPreference" preferences file.
		preferences = super.getSharedPreferences("pfPreference", Context.MODE_PRIVATE);				
		deviceId = FileUtil.getDeviceId(this);
		channelId = FileUtil.getMetaDataInt(this, "UMENG_CHANNEL");
		initViews();
	}
	
	private Runnable loginRunnable = new LoginRunnable(this);
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
