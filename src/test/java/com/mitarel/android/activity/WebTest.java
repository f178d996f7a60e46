/*
 * Robolectric test that starts WebActivity and checks that the user agreement URL is loaded into
 * the main WebView. It then clicks the reload, back, browser and forward buttons and presses Back,
 * checking each effect through the shadow WebView's call counters or the intent the activity
 * starts.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.mitarel.android.AppTestBase;
import com.mitarel.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebTest extends AppTestBase {

	@Test
	public void loadsAgreementAndButtonsActOnTheWebView() {
		// setup() runs create, start, resume and visible, so whatever the activity loads during
		// startup has already reached the shadow.
		WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
		WebView view = (WebView) web.findViewById(R.webview.main);
		ShadowWebView shadow = shadowOf(view);
		assertEquals(web.userAgreementUrl, shadow.getLastLoadedUrl());

		// The shadow's history starts empty. These two entries, plus the load callbacks, put a
		// page behind the current one for the back and forward buttons to act on.
		shadow.pushEntryToHistory(web.userAgreementUrl);
		shadow.pushEntryToHistory("http://127.0.0.1/page2.html");
		shadow.performSuccessfulPageLoadClientCallbacks();
		web.findViewById(R.webview.reloadBtn).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		web.findViewById(R.webview.prevBtn).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		// The browser button is expected to hand the agreement URL, not the last pushed history
		// entry, to an external ACTION_VIEW intent.
		web.findViewById(R.webview.browserBtn).performClick();
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(web.userAgreementUrl, browser.getDataString());
		web.findViewById(R.webview.nextBtn).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		// A full Back press, down then up, must call goBack a second time instead of closing the
		// activity, which the isFinishing check confirms.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadow.getGoBackInvocations());
		assertFalse(web.isFinishing());
	}
}
