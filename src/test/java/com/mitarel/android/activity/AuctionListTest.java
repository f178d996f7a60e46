/*
 * Drives the auction list screens under Robolectric against the test server. Each test publishes
 * dinners through ListTestBase helpers, opens a list activity with a chosen Intent, and waits for
 * its adapter or rows. It then checks which items show and which activity a row click starts. The
 * tests cover the default list, the industry and key filters, paging through the footer, and the
 * bidder's partake list with its status texts.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.mitarel.android.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

public class AuctionListTest extends ListTestBase {

	/**
	 * Builds and sets up the activity, then waits until its list has an adapter, because the test
	 * cannot assume one exists as soon as setup returns. Callers reach the activity through the
	 * ListView's context.
	 */
	ListView open(Intent intent) {
		AuctionListActivity activity = Robolectric.buildActivity(AuctionListActivity.class, intent).setup().get();
		waitFor(() -> activity.listView.getAdapter() != null);
		return activity.listView;
	}

	@Test
	public void listsByDefaultNearbyIndustryAndKey() throws Exception {
		// Both dinners last a day (86400000 ms), so they are still open when listed.
		long banker = publish(newUser("13100000021", "金融分析师"), "北京的饭局B", 1, 86400000L);
		long engineer = publish(newUser("13100000022", "工程师"), "上海的饭局B", 2, 86400000L);
		AppConfig.latitude = 39.95;
		AppConfig.longitude = 116.42;
		ListView all = open(new Intent());
		assertTrue(shows(all, "itemId", banker) && shows(all, "itemId", engineer));

		// industryId 1 gives the list named near here: the banker's dinner shows and the
		// engineer's does not.
		ListView near = open(new Intent().putExtra("industryId", 1L));
		assertTrue(shows(near, "itemId", banker));
		assertFalse(shows(near, "itemId", engineer));
		// industryId 2 with the title 金融 matches the banker, whose user was created with a finance
		// title, so only that dinner is expected.
		ListView finance = open(new Intent().putExtra("industryId", 2L).putExtra("title", "金融"));
		assertTrue(shows(finance, "itemId", banker));
		assertFalse(shows(finance, "itemId", engineer));
		// Searching the exact title of the engineer's dinner must return a single row.
		ListView found = open(new Intent().putExtra("key", "上海的饭局B"));
		assertEquals(1, count(found));

		// Clicking position 0 of that one-row result must start AuctionDetailActivity, with the
		// row map under auctionValue carrying the engineer's itemId.
		found.performItemClick(null, 0, 0);
		Intent detail = shadowOf((android.app.Activity) found.getContext()).getNextStartedActivity();
		assertEquals(AuctionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(engineer, ((HashMap) detail.getSerializableExtra("auctionValue")).get("itemId"));
	}

	@Test
	public void footerGoesWhenTheNextPageComesEmpty() throws Exception {
		long owner = newUser("13100000025", "工程师");
		// Twenty dinners fill the first page, so a footer is attached. Building the view for
		// position 19, the last row, is expected to load a next page that comes back empty. The
		// footer must then go while the count stays 20.
		for (int i = 0; i < 20; i++) {
			publish(owner, "饭局" + i, 1, 86400000L);
		}
		ListView list = open(new Intent());
		assertEquals(1, list.getFooterViewsCount());
		list.getAdapter().getView(19, null, list);
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(20, count(list));
	}

	@Test
	public void partakeListShowsStatusesAndOpensDeal() throws Exception {
		long owner = newUser("13100000023", "工程师");
		// ending lasts one minute and open lasts a day. After the 61000 ms clock move only ending
		// has closed with bidder on top, so it reads as won while open is still bidding.
		long ending = publish(owner, "参加的饭局一", 1, 60000L);
		long open = publish(owner, "参加的饭局二", 1, 86400000L);
		// bidder never bids on this dinner, which the wait for exactly 2 rows checks.
		publish(owner, "没参加的饭局", 1, 86400000L);
		long bidder = newUser("13100000024", "教师");
		bid(bidder, ending, 100);
		bid(bidder, open, 100);
		server.moveClock(61000L);
		PartakeAuctionListActivity activity = Robolectric.buildActivity(PartakeAuctionListActivity.class,
				new Intent().putExtra("userId", bidder)).setup().get();
		ListView list = activity.listView;
		waitFor(() -> count(list) == 2);
		// The still-bidding dinner is row 0 and the closed one is row 1, where status 20004
		// carries the won-but-unpaid text.
		assertEquals(open, row(list, 0).get("itemId"));
		assertEquals("竞拍中", row(list, 0).get("statusdesc"));
		assertEquals(20004, row(list, 1).get("status"));
		assertEquals("竞拍成功，待付余款", row(list, 1).get("statusdesc"));

		// Clicking the won row opens DealAuctionActivity rather than the detail page, and it
		// carries the ending dinner.
		list.performItemClick(null, 1, 0);
		Intent deal = shadowOf(activity).getNextStartedActivity();
		assertEquals(DealAuctionActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals(ending, ((HashMap) deal.getSerializableExtra("auctionValue")).get("itemId"));
	}
}
