/*
 * Login screen tests. They cover a local check for each kind of bad phone or password, the
 * server's refusals for a wrong password and an unknown phone, a successful login that fills
 * AppConfig.currentUser, and the buttons that lead to register or password reset.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mitarel.android.AppTestBase;
import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LoginTest extends AppTestBase {

	private LoginInActivity login;

	/**
	 * Both fields are rewritten on each call, so one activity can be reused for every case in
	 * sequence.
	 */
	private void submit(String phone, String password) {
		((EditText) login.findViewById(R.login.phone_num_edt)).setText(phone);
		((EditText) login.findViewById(R.login.password_edt)).setText(password);
		login.findViewById(R.login.login_but).performClick();
	}

	@Test
	public void badInputShowsItsOwnTipAndServerRefusal() throws Exception {
		// The account must exist so that "wrong123" gets the server's "密码错误" rather than
		// "该手机号码未注册".
		loginNewUser("13800000001", true);
		login = Robolectric.buildActivity(LoginInActivity.class).setup().get();
		// The cases run in order: a seven-digit phone, a three-character password (below 6), a
		// password with a space, a wrong password, and an unregistered phone. Each one shows its
		// own toast.
		submit("1380000", "abc123");
		waitForToast("请输入正确的手机号码");
		submit("13800000001", "abc");
		waitForToast("密码长度应为6到16位");
		submit("13800000001", "abc 12345");
		waitForToast("密码只能包含字母和数字");
		submit("13800000001", "wrong123");
		waitForToast("密码错误");
		submit("13900000009", "abc123");
		waitForToast("该手机号码未注册");
		assertTrue(!login.isFinishing());
	}

	@Test
	public void registeredUserLogsIn() throws Exception {
		long id = loginNewUser("13800000002", true).getUserId();
		// Blanking the current user makes the assertions below prove that login filled it from the
		// server.
		AppConfig.currentUser = new com.mitarel.model.User();
		login = Robolectric.buildActivity(LoginInActivity.class).setup().get();
		submit("13800000002", "abc123");
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(id, AppConfig.currentUser.getUserId());
		// A full login is expected to set status 200 and bring back the profile's career.
		assertEquals(200, AppConfig.currentUser.getLoginStatus());
		assertEquals("工程师", AppConfig.currentUser.getCareer());
	}

	@Test
	public void registerAndForgotOpenRegisterScreen() {
		login = Robolectric.buildActivity(LoginInActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(login);
		login.findViewById(R.login.register_but).performClick();
		ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), forResult.intent.getComponent().getClassName());
		// Register is started for a result with no "from" extra, while "forgot password" starts
		// the same screen with "reset".
		assertNull(forResult.intent.getStringExtra("from"));
		login.findViewById(R.login.pwforgetBtn).performClick();
		Intent reset = shadow.getNextStartedActivity();
		assertEquals("reset", reset.getStringExtra("from"));

		// A successful register result is enough to finish login with RESULT_OK.
		login.onActivityResult(LoginInActivity.REQUEST_REGISTER, Activity.RESULT_OK, new Intent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
	}
}
