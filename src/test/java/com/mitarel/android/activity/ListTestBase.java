/*
 * Helpers for the list tests. They create users and dinners and place bids through the shared
 * server with string parameters. Other helpers read rows from a ListView while skipping its header
 * and footer views.
 */
package com.mitarel.android.activity;

import android.widget.ListView;

import com.mitarel.android.AppTestBase;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/** Server set-up and list reading for the list tests. */
abstract class ListTestBase extends AppTestBase {

	/**
	 * Registers the phone with password "abc123", then completes the profile using the returned
	 * userId. The name is "用户" plus the phone from index 7 on, so "13100000004" becomes "用户0004".
	 */
	static long newUser(String phone, String career) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("phone", phone);
		p.put("password", "abc123");
		p.put("userId", server.call("register", p).getJSONObject("data").getString("userId"));
		p.put("name", "用户" + phone.substring(7));
		p.put("gender", "2");
		p.put("age", "28");
		p.put("career", career);
		p.put("profile", "爱吃");
		return server.call("perfectInfo", p).getJSONObject("data").getLong("userId");
	}

	/**
	 * The dinner starts three days (259200000 ms) after the server's now at a start price of 100.
	 * Bidding ends endIn milliseconds after now, so 60000 gives an auction that closes in one
	 * minute.
	 */
	static long publish(long ownerId, String topic, int restaurantId, long endIn) throws Exception {
		Map<String, String> p = new HashMap<>();
		long now = server.now();
		String[] kv = { "userId", "" + ownerId, "topic", topic, "price", "100", "time", "" + (now + 259200000L),
				"endtime", "" + (now + endIn), "restaurantId", "" + restaurantId };
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return server.call("publish", p).getJSONObject("data").getLong("itemId");
	}

	static void bid(long userId, long itemId, int price) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("userId", "" + userId);
		p.put("itemId", "" + itemId);
		p.put("price", "" + price);
		// "pay" is sent as "0" with every bid.
		p.put("pay", "0");
		server.call("pay", p);
	}

	/**
	 * kv is read as key/value pairs, and the server reply's "data" array is returned.
	 */
	static JSONArray call(String action, String... kv) throws Exception {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return server.call(action, p).getJSONArray("data");
	}

	/** Rows shown, without header and footer. */
	static int count(ListView list) {
		// An activity that has not set an adapter yet counts as 0 rows. Otherwise headers and
		// footers are subtracted, so a full page of 20 with one footer still gives 20.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static HashMap row(ListView list, int i) {
		// i counts data rows only, so the header count is added to get the ListView position.
		return (HashMap) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	/**
	 * Compares with value.equals, so value must not be null. Returns false for an empty list.
	 */
	static boolean shows(ListView list, String key, Object value) {
		for (int i = 0; i < count(list); i++) {
			if (value.equals(row(list, i).get(key))) {
				return true;
			}
		}
		return false;
	}
}
