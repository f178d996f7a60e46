/*
 * Opens AuctionListActivity for the tapped row, passing its id and name as extras; rows that are
 * not maps, such as headers or footers, are ignored.
 */
package com.mitarel.android.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mitarel.android.activity.AuctionListActivity;

import java.util.HashMap;

/**
 * 点击行业打开该行业的饭局列表
 */
public class FindListItemClickListener implements AdapterView.OnItemClickListener {

	FindListFragment fragment;

	public FindListItemClickListener(FindListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof HashMap) {
			Intent intent = new Intent(fragment.getActivity(), AuctionListActivity.class);
			// FileUtil.jsonToMap stores id as a Long because it is in LONG_KEYS, which this cast
			// relies on.
			intent.putExtra("industryId", ((Long) ((HashMap) item).get("id")).longValue());
			intent.putExtra("title", (String) ((HashMap) item).get("name"));
			fragment.startActivity(intent);
		}
	}
}
