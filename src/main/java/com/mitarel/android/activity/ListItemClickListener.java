/*
 * Opens the auction detail screen for a tapped row and passes the row's map under the auctionValue
 * extra.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * 点击饭局打开详情
 */
public class ListItemClickListener implements AdapterView.OnItemClickListener {

	AuctionListActivity activity;

	public ListItemClickListener(AuctionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Only HashMap rows open a screen; a HashMap is Serializable, which is the putExtra
		// overload used here.
		if (item instanceof HashMap) {
			Intent intent = new Intent(activity, AuctionDetailActivity.class);
			intent.putExtra("auctionValue", (HashMap) item);
			activity.startActivity(intent);
		}
	}
}
