/*
 * Lists auctions chosen by the intent's industryId, title and search key. onCreate stores these
 * extras, creates three loader tasks and an empty items list, and sets up the pull-to-refresh
 * list. It then starts exactly one task on a new thread: the default task for id 0, the
 * industry-one task for id 1, or the industry task for any other id. ListHandler holds the
 * activity for those tasks.
 */
package com.mitarel.android.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.adapter.HotListAdapter;
import com.mitarel.android.view.pullview.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuctionListActivity extends SuperActivity implements View.OnClickListener {
	private String title;
	ListView listView;
	List dataList;
	ArrayList items;
	HashMap extras;
	private View footerView;
	HotListAdapter adapter;
	PullToRefreshListView pullRefreshListView;
	long industryId;
	String searchKey;
	private static final int PAGE_SIZE = 20;
	int page = 1;

	/**
	 * Holds this activity.
	 */
	Handler handler = new ListHandler(this);
	Runnable loadIndustryTask;
	Runnable loadIndustryOneTask;
	Runnable loadDefaultTask;

	// 初始化
	private void initViews() {
		((RelativeLayout) findViewById(R.id.back_but)).setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		// Without a "title" extra the screen falls back to "拍饭".
		if (title != null) {
			titleText.setText(title);
		} else {
			titleText.setText("拍饭");
		}
		
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = (ListView) pullRefreshListView.getRefreshableView();
		listView.setBackgroundResource(R.color.tl_bg);
		// The divider drawable is set, but its height is then forced to 0.
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnItemClickListener(new ListItemClickListener(this));
		pullRefreshListView.setOnRefreshListener(new ListRefreshListener(this));
	}

	final View getFooterView(){
		// Inflated once and cached, so later calls return the same footer view.
		if(footerView == null){
			footerView = getLayoutInflater().inflate(R.layout.mitarel_list_footer, null);
		}
		return footerView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_but:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mitarel_auction_list);
		industryId = getIntent().getLongExtra("industryId", 0);
		title = getIntent().getStringExtra("title");
		searchKey = getIntent().getStringExtra("key");
		loadIndustryTask = new LoadIndustryTask(this);
		loadIndustryOneTask = new LoadIndustryOneTask(this);
		loadDefaultTask = new LoadDefaultTask(this);
		// The items list is created before any loader thread starts.
		items = new ArrayList();
		initViews();
		// The extra defaults to 0 when missing, which selects the default loader.
		if (industryId == 0) {
			new Thread(loadDefaultTask).start();
		} else if (industryId == 1) {
			new Thread(loadIndustryOneTask).start();
		} else {
			new Thread(loadIndustryTask).start();
		}
	}

	// 暂停
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 恢复
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
