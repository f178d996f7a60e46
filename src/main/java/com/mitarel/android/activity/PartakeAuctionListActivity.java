/*
 * Lists the auctions a user has taken part in, using a pull-to-refresh list. onCreate reads userId
 * from the intent, creates an empty auctionList, wires the views and starts the initial load on a
 * background thread. Item clicks, refresh and loading are handled by helper objects that each
 * receive this activity. The loader's results go through the handler. The footer view is inflated
 * once on first request and cached for later calls.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.pullview.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我参加的拍卖/参加的拍卖
 *
 */
public class PartakeAuctionListActivity extends SuperActivity implements View.OnClickListener {
	
	private static final int REQUEST_TYPE = 2;
	private static final int PAGE_SIZE = 20;

	PullToRefreshListView refreshListView;
	ListView listView;

	ArrayList auctionList;
	
	com.mitarel.android.adapter.AuctionListAdapter adapter;
	LoadingDialog loadingDialog;
	Intent intent;
	
	/**
	 * pageIndex starts at 1 and hasMore starts true, so the first load fetches the first page.
	 */
	int pageIndex = 1;
	long userId = 0;
	Boolean hasMore = true;
	HashMap extraMap;
	List dataList;
	private View footerView;
	
	/**
	 * The handler is created with this activity at field initialisation.
	 */
	Handler handler = new PartakeAuctionHandler(this);
	
	private void initViews() {
		RelativeLayout backButton = (RelativeLayout)this.findViewById(R.id.back_but);
		backButton.setOnClickListener(this);
		
		TextView titleTv = (TextView)this.findViewById(R.id.title_text);
		titleTv.setText("参加的竞拍");
		
		refreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		listView = refreshListView.getRefreshableView();
		listView.setBackgroundResource(R.color.tl_bg);
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
		// The divider drawable is set, but its height is 0, so no divider space is drawn between
		// rows.
		listView.setDividerHeight(0);
		// A transparent selector removes the pressed-row highlight.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnItemClickListener(new PartakeAuctionItemClickListener(this));
		
		refreshListView.setOnRefreshListener(new PartakeAuctionRefreshListener(this));
	}
	

	/**
	 * Inflates with a null parent on the first call and returns the same view on every later call.
	 */
	final View getFooterView() {
		if (footerView == null) { 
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
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mitarel_auction_list);
		// userId stays 0 when the intent carries no "userId" extra.
		userId = getIntent().getLongExtra("userId", 0);
		auctionList = new ArrayList();
		initViews();
		// loadRunnable is a field initialiser, so it already exists when this thread starts.
		new Thread(loadRunnable).start();
	}

	// 加载数据
	Runnable loadRunnable = new PartakeAuctionLoadRunnable(this);

	@Override
	public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
	
	@Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
}
