package com.mitarel.android;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.mitarel.android.config.AppConfig;
import com.mitarel.model.User;
import com.mitarel.server.AppServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts a fresh server replacement for each test and points the app at it; helpers to wait and to log in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static AppServer server;

	@Before
	public void pointAtServer() throws Exception {
		// AppConfig is static, so the URL and current user are reset before every test.
		server = AppServer.start(0);
		AppConfig.serverUrl = server.url();
		// A fresh User has loginStatus 0, so every test starts logged out.
		AppConfig.currentUser = new User();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	protected static void waitFor(BooleanSupplier condition) {
		// Waits at most 10 seconds and checks every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs posted main-thread work, such as callbacks from background requests, before
			// each check.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition gets one last check before the deadline fails the test.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Registers a new user on the server (with a full profile when asked) and logs the app in as them. */
	protected static User loginNewUser(String phone, boolean perfect) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("phone", phone);
		p.put("password", "abc123");
		JSONObject user = server.call("register", p).getJSONObject("data");
		if (perfect) {
			// p is reused, so perfectInfo also receives the phone and password.
			p.put("userId", user.getString("userId"));
			// Last four digits of an 11-digit phone, so "13500000001" gives "用户0001".
			p.put("name", "用户" + phone.substring(7));
			p.put("gender", "1");
			p.put("age", "30");
			p.put("career", "工程师");
			p.put("profile", "爱吃");
			user = server.call("perfectInfo", p).getJSONObject("data");
		}
		AppConfig.currentUser = User.fromJson(user);
		return AppConfig.currentUser;
	}
}
