/*
 * Start-up tests. The flash screen leads to the guide on the first launch and to home afterwards.
 * The guide has three pages, marks the current page's dot, and its start button on the last page
 * leads home. Setting up the guide twice sends the install-shortcut broadcast once.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitarel.android.AppTestBase;
import com.mitarel.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

public class StartAndGuideTest extends AppTestBase {

	/**
	 * Idling the main looper for two seconds lets the flash screen's delayed step run. That step
	 * finishes the screen and starts the next one, whose intent is returned.
	 */
	private Intent launch() {
		ActivityController<FlashScreenActivity> flash = Robolectric.buildActivity(FlashScreenActivity.class).setup();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(flash.get().isFinishing());
		return shadowOf(flash.get()).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsGuideThenHomeAfter() {
		assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
		// Within one test, the second launch goes home instead of to the guide.
		assertEquals(HomepageActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void guideShowsThreePagesMarksDotAndLeadsHome() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.guide.pager);
		assertEquals(3, pager.getAdapter().getCount());
		TextView title = (TextView) pager.getChildAt(0).findViewById(R.guide.title);
		assertEquals("拍卖饭局 ", title.getText().toString());

		// Changes page without a smooth scroll, then idles the looper so the page listener updates
		// the dots: dot 2 becomes selected and dot 0 goes back to plain.
		pager.setCurrentItem(2, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(R.drawable.guide_dot_selected, shadowOf(((ImageView) guide.findViewById(R.guide.dip_2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.guide_dot, shadowOf(((ImageView) guide.findViewById(R.guide.dip_0)).getDrawable()).getCreatedFromResId());

		// Only the start button of the last page ("保证金机制") is visible. The loop keeps the last
		// visible one it finds.
		TextView start = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView candidate = (TextView) pager.getChildAt(i).findViewById(R.guide.start_but);
			if (candidate.getVisibility() == android.view.View.VISIBLE) {
				start = candidate;
			}
		}
		assertEquals("保证金机制", ((TextView) ((android.view.View) start.getParent()).findViewById(R.guide.title)).getText().toString());
		start.performClick();
		assertEquals(HomepageActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shortcutIsSentOnce() {
		Robolectric.buildActivity(GuideActivity.class).setup();
		Robolectric.buildActivity(GuideActivity.class).setup();
		// Counts the launcher's INSTALL_SHORTCUT broadcasts across both guide set-ups.
		long sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
		assertEquals(1, sent);
	}
}
