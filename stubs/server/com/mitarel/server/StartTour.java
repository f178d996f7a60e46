/*
 * The start: runs the launcher under Robolectric, the app's host here, with the server replacement
 * started and AppConfig.serverUrl pointed at it, follows the screens a new user reaches and saves a
 * PNG of each in target/screens/.
 */
package com.mitarel.server;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mitarel.android.R;
import com.mitarel.android.activity.FlashScreenActivity;
import com.mitarel.android.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {

	@Test
	public void start() throws Exception {
		AppServer server = AppServer.start(0);
		AppConfig.serverUrl = server.url();
		Activity flash = Robolectric.buildActivity(FlashScreenActivity.class).setup().visible().get();
		shot(flash, "1-flash");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Activity guide = follow(flash, "2-guide");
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
		follow(guide, "4-home");
		server.stop();
	}

	private Activity follow(Activity from, String name) throws Exception {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().visible().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		shot(activity, name);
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
