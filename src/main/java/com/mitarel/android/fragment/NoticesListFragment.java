/*
 * Shows the user's notices in a pull-to-refresh list, or a login and register panel when no user
 * is signed in. onCreate caches the root view. For login status 200 or 153, it shows notices
 * cached under "newsList" via handler message 2 and reloads them with NoticesLoadTask when the
 * network is up, or sends message 15 when it is not. With no cache, it starts loadRunnable on a
 * thread instead. refreshData and clearNotices let the host reload or wipe the list, and onResume
 * falls back to the login panel whenever the user id is 0.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mitarel.android.R;
import com.mitarel.android.activity.LoginInActivity;
import com.mitarel.android.activity.RegisterActivity;
import com.mitarel.android.adapter.NoticesAdapter;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.FileUtil;
import com.mitarel.android.util.NetworkUtil;
import com.mitarel.android.view.pullview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticesListFragment extends ListFragment implements View.OnClickListener {
	
	ListView listView;
	/**
	 * Used with the activity's startActivityForResult, so the login or register result arrives in
	 * the host activity's onActivityResult with this code.
	 */
	public static final int REQUEST_CODE = 2;
	NoticesAdapter adapter;
	PullToRefreshListView pullRefreshListView;
	RelativeLayout loginLayout;
    ArrayList noticesList;
    HashMap noticeCache;
    List noticeList;
    int page=1, unreadCount, readCount;
    private static final int PAGE_SIZE = 20;
    private Button registerButton, loginButton;
    private View rootView;
    View footerView;
    SharedPreferences preferences;
    private Intent intent;
    Handler handler = new NoticesHandler(this);
   	Runnable loadRunnable = new NoticesLoadRunnable(this), refreshRunnable = new NoticesRefreshRunnable(this);

    /**
     * Create a new Fragment to be placed in the activity layout
     */
    public static NoticesListFragment newInstance(int num) {
    	NoticesListFragment fragment = new NoticesListFragment();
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
    
	public void scrollToTop(){   
		if(listView != null){
			listView.setSelection(0);
		}
    }
	
	/**
	 * 刷新数据
	 */
	public void refreshData(){
		// pullRefreshListView is set in onCreate, so a call before then starts no load.
		if(pullRefreshListView!=null){
			new NoticesLoadTask(this).execute();
		}
	}
	
	/**
	 * 清空提醒
	 */
	public void clearNotices(){
		// Both lists are emptied, but only noticesList triggers message 2. The panel swap happens
		// only once both views have been found in onCreate.
		if(noticeList!=null){
			noticeList.clear();
		}
		if(noticesList!=null){
			noticesList.clear();
			handler.sendEmptyMessage(2);
		}
		if(pullRefreshListView!=null && loginLayout!=null){
			pullRefreshListView.setVisibility(View.INVISIBLE);
			loginLayout.setVisibility(View.VISIBLE);
		}
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        listView = getListView();
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new NoticesItemClickListener(this));
        listView.setOnItemLongClickListener(new NoticesItemLongClickListener(this));
       	pullRefreshListView.setOnRefreshListener(new NoticesRefreshListener(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_but:
			intent = new Intent(getActivity(), RegisterActivity.class);
			getActivity().startActivityForResult(intent, REQUEST_CODE); 
			break;
		case R.id.login_but:
			intent = new Intent(getActivity(), LoginInActivity.class);
			getActivity().startActivityForResult(intent, REQUEST_CODE); 
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
		rootView = inflater.inflate(R.layout.mitarel_list, (ViewGroup) getActivity().findViewById(R.id.pager), false);
		pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		loginLayout = (RelativeLayout) rootView.findViewById(R.id.login_lay);
		RelativeLayout.LayoutParams para;
        para = (RelativeLayout.LayoutParams) loginLayout.getLayoutParams();
        //设置登录区域的高度
        para.height = AppConfig.screenWidth/3;
        loginLayout.setLayoutParams(para);
        registerButton = (Button) rootView.findViewById(R.id.register_but);
		loginButton = (Button) rootView.findViewById(R.id.login_but);
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		listView = pullRefreshListView.getRefreshableView();
		preferences=getActivity().getSharedPreferences("pfPreference",Activity.MODE_PRIVATE);
		noticesList = new ArrayList();
		// Only statuses 200 and 153 count as signed in here. Any other value shows the login panel
		// and loads nothing.
		if(AppConfig.currentUser.getLoginStatus()==200 
				 || AppConfig.currentUser.getLoginStatus()==153){
			noticeList=  new ArrayList();
			 String code = preferences.getString("newsList", null);
			 try {
				 if(code != null){
					 noticesList=(ArrayList)FileUtil.jsonToList(code);
					 if(noticesList != null){
						 // Message 2 is sent only when the cache is nonempty and its first entry
						 // has a msgtype value. Otherwise nothing is shown from the cache, though
						 // the reload below still runs.
						 if(noticesList.size() != 0 && ((HashMap)noticesList.get(0)).get("msgtype") != null){
							 handler.sendEmptyMessage(2);
						 }
					 }else{
						 noticesList = new ArrayList();
					 }
					 if(NetworkUtil.isNetworkAvailable(getActivity())){
						 new NoticesLoadTask(this).execute();
					 }else{
						 handler.sendEmptyMessage(15);
					 }
				 }else{
					 new Thread(loadRunnable).start();
				 }
			 } catch (Exception e) {
				 e.printStackTrace();
				 new Thread(loadRunnable).start();
			 }
			 
			
		}else{ //未登录不取数据
			pullRefreshListView.setVisibility(View.INVISIBLE);
			loginLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        // 缓存的rootView需要判断是否已经被加过parent，
        if (viewGroup != null) {
        	// A view can have only one parent, so the cached root view is detached from any
        	// earlier container before being returned.
        	viewGroup.removeView(rootView);
        }
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops every pending message and callback so none of them reach the list after its view
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//umeng统计页面
		com.umeng.analytics.MobclickAgent.onPageEnd("NoticesListFragment");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//umeng统计页面
		com.umeng.analytics.MobclickAgent.onPageStart("NoticesListFragment");
		// Checked on every resume, so a user id of 0 hides the list and shows the login panel even
		// if notices were loaded in onCreate.
		if(AppConfig.currentUser.getUserId()==0L){
			pullRefreshListView.setVisibility(View.INVISIBLE);
			loginLayout.setVisibility(View.VISIBLE);
		}
	}
	
}
