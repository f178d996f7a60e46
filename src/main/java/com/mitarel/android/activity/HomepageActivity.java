package com.mitarel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.mitarel.android.R;

/**
 * 首页
 */
public class HomepageActivity extends FragmentActivity {

	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		pager = (ViewPager) findViewById(R.id.pager);
	}
}
