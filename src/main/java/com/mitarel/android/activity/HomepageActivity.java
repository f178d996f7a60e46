/*
 * The home screen. A pager holds the hot, find and notices fragments, with tab labels kept in step
 * with it in both directions. A "mine" menu opens pages that need a login, and a location request
 * stores the first good fix. Flags in AppConfig, set by other screens, tell onResume whether to
 * reload the hot list or the notices. onCreate clears these flags so that only changes made after
 * this screen starts are acted on.
 */
package com.mitarel.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.fragment.FindListFragment;
import com.mitarel.android.fragment.HotListFragment;
import com.mitarel.android.fragment.NoticesListFragment;

/**
 * 首页：热门、发现、消息三页；启动时定位
 */
public class HomepageActivity extends FragmentActivity implements AMapLocationListener, View.OnClickListener {

	ViewPager pager;
	/**
	 * The fragments are created once and kept in fields, so onResume can call them directly.
	 */
	HotListFragment hotListFragment = HotListFragment.newInstance(0);
	FindListFragment findListFragment = FindListFragment.newInstance(1);
	NoticesListFragment noticesListFragment = NoticesListFragment.newInstance(2);
	LocationManagerProxy locationManager;
	TextView[] tabs = new TextView[3];
	// “我的”菜单：登录后才能进入的页面，用户协议除外
	static final String[] MINE_NAMES = { "发布饭局", "快速发布", "我参与的饭局", "收到的评价", "我的账户", "用户协议" };
	static final Class[] MINE_PAGES = { UploadNewActivity.class, UploadActivity.class, PartakeAuctionListActivity.class,
			CommentListActivity.class, AccountActivity.class, WebActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		// 新的首页取全部数据，之前的变化标志作废
		AppConfig.dinnerPublished = AppConfig.itemPublished = AppConfig.needRefresh = false;
		AppConfig.auctionDataChanged = AppConfig.loginStateChanged = false;
		pager = (ViewPager) findViewById(R.id.pager);
		final Fragment[] pages = { hotListFragment, findListFragment, noticesListFragment };
		// A limit of 2 keeps all three pages alive, so the fragments stay built when the user
		// switches tabs.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		int[] ids = { R.id.tab_hot, R.id.tab_find, R.id.tab_notices };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = (TextView) findViewById(ids[i]);
			// The index tag tells tab clicks apart from the untagged "mine" button in onClick.
			tabs[i].setTag(i);
			tabs[i].setOnClickListener(this);
		}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
		findViewById(R.id.tab_mine).setOnClickListener(this);
		locationManager = LocationManagerProxy.getInstance(this);
		// It asks for updates at most every 60000 ms or 100 m, and the first successful fix ends
		// them.
		locationManager.requestLocationData("lbs", 60000, 100, this);
	}

	void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.title_bg : R.color.text_hint));
		}
	}

	@Override
	public void onClick(View v) {
		// Tagged views are the three tabs; any other click opens the menu.
		if (v.getTag() != null) {
			pager.setCurrentItem((Integer) v.getTag());
			return;
		}
		new AlertDialog.Builder(this).setItems(MINE_NAMES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				long userId = AppConfig.currentUser.getUserId();
				Intent intent = new Intent(HomepageActivity.this,
						userId == 0 && which < MINE_PAGES.length - 1 ? LoginInActivity.class : MINE_PAGES[which]);
				startActivity(intent.putExtra("userId", userId));
			}
		}).show();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A location counts only when it is non-null and its error code is 0; later updates are
		// then removed.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			AppConfig.latitude = location.getLatitude();
			AppConfig.longitude = location.getLongitude();
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 发布了饭局或出过价：重新取热门列表
		if (AppConfig.dinnerPublished || AppConfig.itemPublished || AppConfig.needRefresh || AppConfig.auctionDataChanged) {
			// The flags are cleared before reloading so the same change is not acted on again at
			// the next resume.
			AppConfig.dinnerPublished = AppConfig.itemPublished = AppConfig.needRefresh = false;
			AppConfig.auctionDataChanged = false;
			hotListFragment.loadData();
			hotListFragment.scrollToTop();
		}
		// 登录或退出：重新取消息或清空
		if (AppConfig.loginStateChanged) {
			AppConfig.loginStateChanged = false;
			// A non-zero user id means a logged-in user, whose notices are fetched again;
			// otherwise the list is cleared.
			if (AppConfig.currentUser.getUserId() != 0) {
				noticesListFragment.refreshData();
			} else {
				noticesListFragment.clearNotices();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Updates are removed here too, because no fix may ever have arrived to remove them.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}
}
