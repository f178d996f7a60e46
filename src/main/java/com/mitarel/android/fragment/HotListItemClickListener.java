/*
 * Opens AuctionDetailActivity with the tapped row's whole map as the auctionValue extra; non-map
 * rows such as headers are ignored.
 */
package com.mitarel.android.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mitarel.android.activity.AuctionDetailActivity;

import java.util.HashMap;

/**
 * 点击饭局打开详情
 */
public class HotListItemClickListener implements AdapterView.OnItemClickListener {

	HotListFragment fragment;

	public HotListItemClickListener(HotListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof HashMap) {
			Intent intent = new Intent(fragment.getActivity(), AuctionDetailActivity.class);
			// The map travels as a Serializable extra, so each of its values must be serializable
			// as well when the activity starts.
			intent.putExtra("auctionValue", (HashMap) item);
			fragment.startActivity(intent);
		}
	}
}
