/*
 * Shows a discovery list with a search header. onCreate inflates and caches the root view and
 * seeds findList from JSON stored under "findList" in shared preferences. onActivityCreated then
 * adds the header, attaches a FindListAdapter over that list and, once per fragment instance,
 * starts loadRunnable on a new thread. The near-auction entry and the search button open
 * AuctionListActivity with either an industry id or the typed keyword. When the location is
 * unknown or the keyword is empty, message 4 or 5 goes to the handler instead. Pending handler
 * work is dropped when the view is destroyed.
 */
package com.mitarel.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.activity.AuctionListActivity;
import com.mitarel.android.adapter.FindListAdapter;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindListFragment extends ListFragment implements View.OnClickListener{
	TextView searchButton;
	EditText searchEditText;
	ListView listView;
    List items;
    ArrayList findList;
    HashMap itemMap;
    FindListAdapter adapter;
    Intent intent;
    SharedPreferences preferences;
    private View rootView;
    private TextView nearAuctionView;
    /**
     * Set after the first setup, so later onActivityCreated calls reuse the cached root view and
     * list without adding a second header or starting another load.
     */
    private Boolean isLoaded = false;
	Handler handler = new FindListHandler(this);
	
	private Runnable loadRunnable = new FindListLoadRunnable(this);

    /**
     * Create a new Fragment to be placed in the activity layout
     */
    public static FindListFragment newInstance(int num) {
    	FindListFragment fragment = new FindListFragment();

		// Supply num argument as an argument.
		Bundle args = new Bundle();
		// The number goes into the arguments bundle, which the framework keeps when it recreates
		// the fragment.
		args.putInt("num", num);
		fragment.setArguments(args);

        return fragment;
    }
    
    // Create the header view
    private View createHeaderView() {
    	View view = getActivity().getLayoutInflater().inflate(R.layout.find_list_head, null);
		nearAuctionView = (TextView)view.findViewById(R.id.near_auction);
		searchButton = (TextView)view.findViewById(R.id.search_but);
		searchEditText = (EditText)view.findViewById(R.id.search_edt);
		searchEditText.addTextChangedListener(new FindListTextWatcher(this));
		nearAuctionView.setOnClickListener(this);
		searchEditText.setOnEditorActionListener(new FindListOnEditorActionListener(this));
		searchButton.setOnClickListener(this);
		
		return view;
    }
    
	public void scrollToTop(){   
		// listView is only set in onActivityCreated, so a call before then does nothing.
		if(listView != null){
			listView.setSelection(0);
		}
    } 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        listView = getListView();
        listView.setDividerHeight(0);
        listView.setSelector(R.color.transparent);
        listView.setOnItemClickListener(new FindListItemClickListener(this));
        if(!isLoaded){
        	// The header is added before setAdapter, which older Android versions require for
        	// ListView headers.
        	listView.addHeaderView(createHeaderView());
			adapter = new FindListAdapter(getActivity(),findList,listView);
			listView.setAdapter(adapter); 
			isLoaded = true;
			new Thread(loadRunnable).start();
        } 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.near_auction:
			// A position of exactly 0,0 counts as no location known, and message 4 is sent instead
			// of opening the list.
			if(AppConfig.latitude==0 && AppConfig.longitude==0){
				handler.sendEmptyMessage(4);
			}
			else{
				intent = new Intent(getActivity(), AuctionListActivity.class);
				intent.putExtra("industryId", (long)1);
				intent.putExtra("title", getResources().getString(R.string.find_sort_1));
				startActivity(intent); 
			}
			break;
		case R.id.search_but:
			// The keyword is trimmed, so input of only spaces counts as empty and sends message 5.
			String key = searchEditText.getText().toString().trim();
			if(key.length()>0){
				intent = new Intent(getActivity(), AuctionListActivity.class);
				intent.putExtra("key", key);
				intent.putExtra("title", getResources().getString(R.string.find_sort_2));
				startActivity(intent); 
			}else{
				handler.sendEmptyMessage(5);
			}
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
		// Inflated once, with the pager passed only to supply layout parameters and not attached
		// to it. onCreateView returns this same view every time.
		rootView = inflater.inflate(R.layout.find_list, (ViewGroup) getActivity().findViewById(R.id.pager), false);
		findList = new ArrayList();
		preferences=getActivity().getSharedPreferences("pfPreference",Activity.MODE_PRIVATE);
        String jsonString = preferences.getString("findList", null);
        if(jsonString != null){
     	   // The cached list replaces the empty one. Without a cache, the adapter starts on an
     	   // empty list.
     	   findList = (ArrayList)FileUtil.jsonToList(jsonString);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        // 缓存的rootView需要判断是否已经被加过parent，
        if (viewGroup != null) {
        	// A view can have only one parent, so adding it to the new container while it is still
        	// attached to the old one would throw IllegalStateException.
        	viewGroup.removeView(rootView);
        }
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Passing null removes every pending message and callback, so none of them run against a
		// destroyed view.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//umeng统计页面
		com.umeng.analytics.MobclickAgent.onPageEnd("FindListFragment");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//umeng统计页面
		com.umeng.analytics.MobclickAgent.onPageStart("FindListFragment");
	}
	
}
