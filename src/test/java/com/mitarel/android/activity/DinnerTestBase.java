/*
 * Test helpers for the dinner detail, bidding and payment tests. They publish a dinner, place bids
 * and read credit through the shared server, then open screens under Robolectric and inspect what
 * they start or return. Dinner times come from the server clock, so they stay consistent when a
 * test moves that clock. Image loading is set up before each test because the detail screens use
 * the ImageLoader singleton.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mitarel.android.AppTestBase;
import com.mitarel.android.util.FileUtil;
import com.mitarel.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Dinners, bids and screens for the detail, bidding and payment tests. */
public abstract class DinnerTestBase extends AppTestBase {

	/**
	 * One day in milliseconds (24 × 3600 × 1000), used to place the auction end and the dinner
	 * start relative to the server clock.
	 */
	static final long DAY = 86400000L;

	/**
	 * The ImageLoader singleton outlives a single test, so the isInited check makes init run only
	 * on the first test in the JVM and skips it afterwards.
	 */
	@Before
	public void initImages() {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
	}

	/** A dinner of owner ending in a day (start 200, deposit 20, step 10), as the lists hand it on. */
	static HashMap publish(User owner, boolean fixed) throws Exception {
		// Reads the server clock rather than the device clock, so moveClock calls in a test shift
		// these times too. The auction ends one day after now and the dinner starts two days after
		// now, so bidding closes a day before the meal. The "data" object is turned into a HashMap
		// with FileUtil.jsonToMap, the form a list passes on as "auctionValue". The itemId passed
		// here is 0.
		long now = server.now();
		return FileUtil.jsonToMap(call("publish", owner.getUserId(), 0, "topic", "涮肉局", "description", "一起吃涮肉", "occasion", "1",
				"personcount", "2", "isTakephoto", "true", "isFixedprice", "" + fixed, "price", "200", "posit", "20",
				"increase", "10", "time", "" + (now + 2 * DAY), "duration", "7200000", "endtime", "" + (now + DAY),
				"restaurantId", "1").getJSONObject("data"));
	}

	/**
	 * userId and itemId are always sent as strings, and more is read as key/value pairs. A later
	 * key overwrites an earlier one. An odd number of extra arguments throws
	 * ArrayIndexOutOfBoundsException on more[i + 1].
	 */
	static JSONObject call(String action, long userId, Object itemId, String... more) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("userId", "" + userId);
		p.put("itemId", "" + itemId);
		for (int i = 0; i < more.length; i += 2) {
			p.put(more[i], more[i + 1]);
		}
		return server.call(action, p);
	}

	/**
	 * The phone number is "1320000" followed by n, so a four-digit n such as "0001" gives the
	 * eleven-digit 13200000001.
	 */
	static User user(String n) throws Exception {
		return loginNewUser("1320000" + n, true);
	}

	/**
	 * Bids through the server's "pay" action. The itemId comes from the map that publish returned.
	 */
	static void bid(long userId, HashMap item, int price) throws Exception {
		call("pay", userId, item.get("itemId"), "price", "" + price);
	}

	static JSONObject credit(long userId, Object itemId) throws Exception {
		return call("creditInfo", userId, itemId).getJSONObject("data");
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views and first loads
	 * are in place when it is returned.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the detail as the lists do, until loaded. */
	static AuctionDetailActivity openDetail(HashMap item) {
		// The screen counts as loaded only when both conditions hold: the auction has been read
		// and noDataText is visible. waitFor polls until both are true.
		AuctionDetailActivity detail = open(AuctionDetailActivity.class, new Intent().putExtra("auctionValue", item));
		waitFor(() -> detail.auction != null && detail.noDataText.getVisibility() == View.VISIBLE);
		return detail;
	}

	/**
	 * Returns the next activity the click started, or null if the click started none.
	 */
	static Intent click(Activity activity, View view) {
		view.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	static void closedOk(Activity activity) {
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	/**
	 * Resolves the started screen's class from the intent's component name. An intent without a
	 * component would fail at getComponent().
	 */
	static Class type(Intent intent) throws Exception {
		return Class.forName(intent.getComponent().getClassName());
	}

	/**
	 * Each text is followed by '|', so two views reading "a" and "b" give "a|b|", and no views
	 * give "".
	 */
	static String texts(TextView... views) {
		StringBuilder text = new StringBuilder();
		for (TextView view : views) {
			text.append(view.getText()).append('|');
		}
		return text.toString();
	}
}
