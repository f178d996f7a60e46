/*
 * Shows a paged list of hot items inside a pull-to-refresh list. onCreate inflates and caches the
 * root view. When nothing is cached under "hotList", it starts loadRunnable on a new thread.
 * Otherwise it shows the cached list through handler message 2 and refreshes it with
 * HotListLoadTask if the network is up, or sends message 15 if it is not. Paging and lifecycle
 * state (page, canLoadMore, isActive, load times) is package-private, so the handler, runnables
 * and listeners built with this fragment can use it. isActive turns false in onDestroy.
 */
package com.mitarel.android.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.adapter.HotListAdapter;
import com.mitarel.android.util.FileUtil;
import com.mitarel.android.util.NetworkUtil;
import com.mitarel.android.view.pullview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HotListFragment extends ListFragment{
	
	private static final int PAGE_SIZE = 20;
	ListView listView;
	PullToRefreshListView pullRefreshListView;
    ArrayList hotList;
    HashMap cache;
    HotListAdapter adapter;
    private View rootView;
    private TextView titleView;
    private long lastLoadTime, lastRefreshTime;
    int page=1;
    Boolean isActive=true, canLoadMore=true;
    private View footerView;
    SharedPreferences preferences;
    Handler handler = new HotListHandler(this);
    Runnable loadRunnable = new HotListLoadRunnable(this), refreshRunnable = new HotListRefreshRunnable(this);

    /**
     * Create a new Fragment to be placed in the activity layout
     */
    public static HotListFragment newInstance(int num) {
    	HotListFragment fragment = new HotListFragment();

		// Supply num argument as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		fragment.setArguments(args);

        return fragment;
    }
    
    final View getFooterView() {
		// Inflated lazily on the first call; every later call returns the same footer view.
		if (footerView == null) {
			footerView = getActivity().getLayoutInflater().inflate(R.layout.mitarel_list_footer, null);
		}
		return footerView;
	}
    
	public void refreshAdapter(){
		// Checks the list's adapter rather than the field, so nothing is notified before an
		// adapter is attached.
		if(listView.getAdapter()!=null){
			adapter.notifyDataSetChanged();
		}
	}
    
	public void scrollToTop(){   
		if(listView != null){
			listView.setSelection(0);
		}
    } 
	
	public void loadData(){
		// A new task is created for each call, since an AsyncTask instance can execute only once.
		new HotListLoadTask(this).execute();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        listView = getListView();
        listView.setDividerHeight(0);
        listView.setSelector(R.color.transparent);
        listView.setOnItemClickListener(new HotListItemClickListener(this));
        pullRefreshListView.setOnRefreshListener(new HotListRefreshListener(this));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
		// Inflated once, with the pager passed only to supply layout parameters. onCreateView
		// keeps returning this view.
		rootView = inflater.inflate(R.layout.mitarel_list, (ViewGroup) getActivity().findViewById(R.id.pager), false);
		pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		listView = pullRefreshListView.getRefreshableView();
		hotList = new ArrayList();
		preferences=getActivity().getSharedPreferences("pfPreference",Activity.MODE_PRIVATE);
        String jsonString = preferences.getString("hotList", null);
        if(jsonString == null){
        	new Thread(loadRunnable).start();
        }
        else{
     	   hotList = (ArrayList)FileUtil.jsonToList(jsonString);
     	   if(hotList != null){
     		   handler.sendEmptyMessage(2);
     		   // Message 4 is added only for a partial first page. With 12 cached items, 0 < 12 <
     		   // 20 holds and it is sent; with 0 or 20 items it is not.
     		   if(hotList != null && hotList.size()>0 && hotList.size()<PAGE_SIZE){
      			  handler.sendEmptyMessage(4);
      		   }
     	   }else{
     		  // A null result from jsonToList leaves an empty list and sends no message 2, but the
     		  // network refresh below still runs.
     		  hotList = new ArrayList();
     	   }
     	  if(NetworkUtil.isNetworkAvailable(getActivity())){
     		  new HotListLoadTask(this).execute();
    	   }else{
    		   handler.sendEmptyMessage(15);
    	   }
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        // 缓存的rootView需要判断是否已经被加过parent，
        if (viewGroup != null) {
        	// A view can have only one parent, so it is detached from any earlier container before
        	// being returned again.
        	viewGroup.removeView(rootView);
        }
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		isActive=false;
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops every pending message and callback so none of them reach the list after its view
		// is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//umeng统计页面
		com.umeng.analytics.MobclickAgent.onPageEnd("HotListFragment");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//umeng统计页面
		com.umeng.analytics.MobclickAgent.onPageStart("HotListFragment");
	}
	
	
}
