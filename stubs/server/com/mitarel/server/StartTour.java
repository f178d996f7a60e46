/*
 * The start: runs the launcher under Robolectric, the app's host here, with the server replacement
 * started and AppConfig.serverUrl pointed at it, follows the screens a new user reaches and saves a
 * PNG of each in target/screens/. The server starts with a seller's dinners, and the device with a
 * location fix, so that the home page has its lists to show.
 */
package com.mitarel.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.mitarel.android.R;
import com.mitarel.android.activity.FlashScreenActivity;
import com.mitarel.android.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {

	@Test
	public void start() throws Exception {
		AppServer server = AppServer.start(0);
		AppConfig.serverUrl = server.url();
		sampleDinners(server);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.94);
		fix.setLongitude(116.43);
		fix.setTime(System.currentTimeMillis());
		Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Activity flash = Robolectric.buildActivity(FlashScreenActivity.class).setup().visible().get();
		shot(flash, "1-flash");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Activity guide = follow(flash);
		shot(guide, "2-guide");
		((android.support.v4.view.ViewPager) guide.findViewById(R.guide.pager)).setCurrentItem(2, false);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		shot(guide, "3-guide-last");
		View pager = guide.findViewById(R.guide.pager);
		for (int i = 0; i < ((android.view.ViewGroup) pager).getChildCount(); i++) {
			View start = ((android.view.ViewGroup) pager).getChildAt(i).findViewById(R.guide.start_but);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		Activity home = follow(guide);
		SharedPreferences prefs = home.getSharedPreferences("pfPreference", 0);
		for (int i = 0; i < 250 && (prefs.getString("hotList", null) == null || prefs.getString("findList", null) == null); i++) {
			Thread.sleep(20);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		shot(home, "4-home");
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) home.findViewById(R.id.pager);
		pages.setCurrentItem(1, false);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		shot(home, "5-find");
		pages.setCurrentItem(2, false);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		shot(home, "6-notices");
		System.out.println("location " + AppConfig.latitude + "," + AppConfig.longitude);
		server.stop();
	}

	/** A seller with three dinners open for bids, so that the home page has a list to show. */
	private static void sampleDinners(AppServer server) throws Exception {
		Map<String, String> p = new HashMap<>();
		String[] kv = { "phone", "13000000000", "password", "abc123", "name", "王先生", "gender", "1", "age", "35",
				"career", "金融分析师", "profile", "爱吃爱聊", "description", "聊聊投资", "occasion", "0", "personcount", "1",
				"price", "200", "posit", "20", "increase", "10", "duration", "7200000" };
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		p.put("userId", server.call("register", p).getJSONObject("data").getString("userId"));
		server.call("perfectInfo", p);
		String[] topics = { "周末涮肉聊理财", "江南小馆品茶", "川菜与创业" };
		for (int i = 0; i < topics.length; i++) {
			p.put("topic", topics[i]);
			p.put("restaurantId", "" + (i + 1));
			p.put("time", "" + (server.now() + (i + 3) * 86400000L));
			p.put("endtime", "" + (server.now() + (i + 1) * 86400000L));
			server.call("publish", p);
		}
	}

	private Activity follow(Activity from) throws Exception {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().visible().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void shot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + name + ": " + activity.getClass().getSimpleName());
	}
}
