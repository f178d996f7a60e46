/*
 * Tests for the register screen and its follow-on profile screen. A new registration logs in with
 * status 153 and no profile, and completing the profile raises the status to 200. A duplicate
 * phone is refused. "from" = "reset" sets a new password. "from" = "toPerfect" goes straight to
 * the profile screen and passes its result on.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mitarel.android.AppTestBase;
import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AppTestBase {

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The intent always carries "from", even when it is null.
	 */
	private RegisterActivity register(String from, String phone, String password) {
		Intent intent = new Intent().putExtra("from", from);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		fill(register, R.login.phone_num_edt, phone);
		fill(register, R.login.password_edt, password);
		register.findViewById(R.login.submit_but).performClick();
		return register;
	}

	@Test
	public void registerThenPerfectInfoLogsInWithProfile() {
		RegisterActivity register = register(null, "13700000001", "pass123");
		waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// After registration alone the status is 153 and there is no profile yet.
		assertEquals(153, AppConfig.currentUser.getLoginStatus());
		assertNull(AppConfig.currentUser.getProfile());

		PerfectInfoActivity perfect = Robolectric.buildActivity(PerfectInfoActivity.class).setup().get();
		// An empty form is refused before any request is sent.
		perfect.findViewById(R.login.submit_but).performClick();
		waitForToast("请填写完整的资料");
		fill(perfect, R.login.name_edt, "王五");
		fill(perfect, R.login.age_edt, "28");
		fill(perfect, R.login.career_edt, "厨师");
		fill(perfect, R.login.profile_edt, "喜欢做菜");
		// The female option is expected to store gender 2.
		perfect.findViewById(R.login.gender_female).performClick();
		perfect.findViewById(R.login.submit_but).performClick();
		waitFor(perfect::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(perfect).getResultCode());
		assertEquals(200, AppConfig.currentUser.getLoginStatus());
		assertEquals("王五", AppConfig.currentUser.getName());
		assertEquals(2, AppConfig.currentUser.getGender());
		assertEquals(28, AppConfig.currentUser.getAge());
		assertEquals("喜欢做菜", AppConfig.currentUser.getProfile());
	}

	@Test
	public void duplicatePhoneIsRefusedAndResetSetsNewPassword() {
		// The first registration must finish before the second one, so the server already knows
		// the phone when it is tried again.
		waitFor(register(null, "13700000002", "pass123")::isFinishing);
		register(null, "13700000002", "pass456");
		waitForToast("该手机号码已注册");

		// The reset screen changes the password, and logging in with "newpass1" proves the change
		// took effect.
		RegisterActivity reset = register("reset", "13700000002", "newpass1");
		waitFor(reset::isFinishing);
		LoginInActivity login = Robolectric.buildActivity(LoginInActivity.class).setup().get();
		fill(login, R.login.phone_num_edt, "13700000002");
		fill(login, R.login.password_edt, "newpass1");
		login.findViewById(R.login.login_but).performClick();
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void toPerfectHandsOnToPerfectInfoAndItsResult() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("from", "toPerfect")).setup().get();
		// With "toPerfect", the register screen starts PerfectInfoActivity as soon as it is set
		// up, before any input.
		Intent perfect = shadowOf(register).getNextStartedActivity();
		assertEquals(PerfectInfoActivity.class.getName(), perfect.getComponent().getClassName());
		// An OK result from the profile screen is passed on as the register screen's own result.
		shadowOf(register).receiveResult(perfect, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
	}
}
