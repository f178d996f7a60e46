/*
 * Homepage tests covering the three tab lists: hot dinners, find (industries and search) and
 * notices. They publish dinners and bids on the shared server, start HomepageActivity, wait for
 * the lists to fill, and check the started intents, the SharedPreferences caches and the toasts.
 * Global AppConfig flags and coordinates are set before a start or a resume, because the home
 * screen reads them at those points.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.view.pullview.PullToRefreshListView;
import com.mitarel.model.Restaurant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

public class HomepageTest extends ListTestBase {

	/**
	 * Kept so that a test can pause and resume the same activity, not just create it.
	 */
	ActivityController<HomepageActivity> controller;
	HomepageActivity home;

	/**
	 * Every test calls this after preparing server and AppConfig state, so the first loads already
	 * see that state.
	 */
	void start() {
		controller = Robolectric.buildActivity(HomepageActivity.class).setup();
		home = controller.get();
	}

	ListView hotList() {
		return home.hotListFragment.getListView();
	}

	Intent next() {
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void homeShowsThreeListsAndTakesLocationFix() throws Exception {
		// Setting the coordinates to 0 first means the wait below can only pass once home has
		// copied the GPS fix into AppConfig.
		AppConfig.latitude = AppConfig.longitude = 0;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.94);
		fix.setLongitude(116.43);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Moves the server clock forward 12 hours (43200000 ms) before publishing. The dinner ends
		// 24 hours after that moved time, and its row is expected to begin with "0人出价  剩余23小时".
		server.moveClock(43200000L);
		long itemId = publish(newUser("13100000001", "工程师"), "首页饭局", 1, 86400000L);
		start();
		waitFor(() -> AppConfig.latitude == 39.94 && AppConfig.longitude == 116.43);
		assertEquals(3, home.pager.getAdapter().getCount());
		assertTrue(home.hotListFragment.isAdded() && home.findListFragment.isAdded() && home.noticesListFragment.isAdded());
		waitFor(() -> count(hotList()) > 0 && row(hotList(), 0).get("itemId").equals(itemId));
		// Calls getView directly to render row 0 without laying out the list.
		View row = hotList().getAdapter().getView(0, null, hotList());
		assertTrue(((TextView) row.findViewById(R.id.item_info)).getText().toString().startsWith("0人出价  剩余23小时"));
		// The notices tab is the third page, index 2.
		home.findViewById(R.id.tab_notices).performClick();
		assertEquals(2, home.pager.getCurrentItem());
	}

	@Test
	public void mineMenuOpensItsPagesAfterLogin() throws Exception {
		start();
		home.findViewById(R.id.tab_mine).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 4 of the mine menu opens login while no one is logged in. After loginNewUser, the
		// same item opens the account screen with the user's id.
		shadowOf(menu).clickOnItem(4);
		assertEquals(LoginInActivity.class.getName(), next().getComponent().getClassName());
		long userId = loginNewUser("13100000009", true).getUserId();
		home.findViewById(R.id.tab_mine).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
		Intent account = next();
		assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
		assertEquals(userId, account.getLongExtra("userId", 0));
	}

	@Test
	public void resumeReloadsHotListAfterPublishAndNoticesAfterLogin() throws Exception {
		start();
		View notices = home.noticesListFragment.getView();
		// With no user logged in, the notices page shows its login panel, and its two buttons
		// start login and register for a result.
		assertEquals(View.VISIBLE, notices.findViewById(R.id.login_lay).getVisibility());
		notices.findViewById(R.id.login_but).performClick();
		assertEquals(LoginInActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
		notices.findViewById(R.id.register_but).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

		long ownerId = loginNewUser("13100000002", true).getUserId();
		long itemId = publish(ownerId, "新发布的饭局", 1, 86400000L);
		bid(newUser("13100000003", "教师"), itemId, 100);
		// Setting both flags before pause and resume makes home reload the hot list (now showing
		// the new dinner) and the notices. The notices show the owner's single "新的出价" from the bid
		// above, and the login panel is hidden.
		AppConfig.dinnerPublished = true;
		AppConfig.loginStateChanged = true;
		controller.pause().resume();
		waitFor(() -> count(hotList()) > 0 && row(hotList(), 0).get("itemId").equals(itemId));
		ListView noticeList = home.noticesListFragment.getListView();
		waitFor(() -> count(noticeList) == 1 && "新的出价".equals(row(noticeList, 0).get("title")));
		assertEquals(View.GONE, notices.findViewById(R.id.login_lay).getVisibility());
	}

	@Test
	public void hotListPagesCachesAndPagesAgainAfterRefresh() throws Exception {
		long owner = newUser("13100000004", "工程师");
		// 25 dinners fill one page of 20 and part of a second, so the first load shows 20 rows and
		// a loading footer.
		for (int i = 0; i < 25; i++) {
			publish(owner, "饭局" + i, 2, 86400000L);
		}
		start();
		ListView list = hotList();
		waitFor(() -> count(list) == 20);
		assertEquals(1, list.getFooterViewsCount());
		String cache = home.getSharedPreferences("pfPreference", 0).getString("hotList", null);
		// The raw first page is cached under "hotList" in "pfPreference" and must match the
		// server's page 1 exactly.
		assertEquals(call("auctionList", "page", "1").toString(), cache);
		// Rendering row 19, the last row of the page, triggers the next page. Once all 25 rows are
		// in, the footer is removed.
		list.getAdapter().getView(19, null, list);
		waitFor(() -> count(list) == 25);
		assertEquals(0, list.getFooterViewsCount());

		long newest = publish(owner, "刷新出的饭局", 2, 86400000L);
		((PullToRefreshListView) home.hotListFragment.getView().findViewById(R.id.pull_refresh_list)).setRefreshing();
		waitFor(() -> row(list, 0).get("itemId").equals(newest));
		list.getAdapter().getView(19, null, list);
		waitFor(() -> count(list) == 26);
		list.performItemClick(null, 0, 0);
		HashMap value = (HashMap) next().getSerializableExtra("auctionValue");
		assertEquals(newest, value.get("itemId"));
		// Clicking row 0 passes the dinner map as "auctionValue", and its "restaurant" entry is a
		// Restaurant object, not raw JSON.
		assertEquals("江南小馆", ((Restaurant) value.get("restaurant")).getName());
	}

	@Test
	public void cachedHotListShowsOfflineWithTip() throws Exception {
		publish(newUser("13100000005", "工程师"), "缓存的饭局", 3, 86400000L);
		String page = call("auctionList", "page", "1").toString();
		// Puts the server's page 1 into the "hotList" cache, then removes the active network, so
		// the list can come only from the cache.
		RuntimeEnvironment.getApplication().getSharedPreferences("pfPreference", 0).edit().putString("hotList", page).commit();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		waitForToast("网络不可用，请检查网络设置");
		// The cache holds the whole first page, and the list shows at most 20 rows of it.
		assertEquals(Math.min(20, call("auctionList", "page", "1").length()), count(hotList()));
		assertTrue(shows(hotList(), "topic", "缓存的饭局"));
		// The cached "endtime" is read back as a Long.
		assertTrue(row(hotList(), 0).get("endtime") instanceof Long);
	}

	@Test
	public void findSearchesNearbyAndIndustries() throws Exception {
		AppConfig.latitude = AppConfig.longitude = 0;
		start();
		ListView list = home.findListFragment.getListView();
		// The find page lists six industries and caches the raw industry list under "findList".
		waitFor(() -> count(list) == 6);
		assertEquals(call("industryList").toString(), home.getSharedPreferences("pfPreference", 0).getString("findList", null));
		View head = home.findListFragment.getView();
		head.findViewById(R.id.search_but).performClick();
		waitForToast("请输入要搜索的内容");
		((EditText) head.findViewById(R.id.search_edt)).setText(" 涮肉 ");
		head.findViewById(R.id.search_but).performClick();
		Intent search = next();
		assertEquals(AuctionListActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("涮肉", search.getStringExtra("key"));

		head.findViewById(R.id.near_auction).performClick();
		// With the coordinates still at 0, nearby search shows a toast instead of starting a
		// screen. Once the coordinates are set, it starts the list with industryId 1.
		waitForToast("暂时无法获取您的位置，请稍后再试");
		AppConfig.latitude = 31.2;
		AppConfig.longitude = 121.5;
		head.findViewById(R.id.near_auction).performClick();
		assertEquals(1L, next().getLongExtra("industryId", 0));
		// Clicking position 1 is expected to start the list for industryId 2, titled "金融".
		list.performItemClick(null, 1, 0);
		Intent industry = next();
		assertEquals(2L, industry.getLongExtra("industryId", 0));
		assertEquals("金融", industry.getStringExtra("title"));
	}
}
