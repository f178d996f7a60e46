/*
 * Opens DealAuctionActivity for a tapped auction. It passes the row's map as auctionValue and the
 * list owner's userId as extras.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * 点击参加的饭局打开其进展页
 */
public class PartakeAuctionItemClickListener implements AdapterView.OnItemClickListener {

	PartakeAuctionListActivity activity;

	public PartakeAuctionItemClickListener(PartakeAuctionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Items that are not a HashMap, including null, are ignored. The map travels as a
		// Serializable extra.
		if (item instanceof HashMap) {
			Intent intent = new Intent(activity, DealAuctionActivity.class);
			intent.putExtra("auctionValue", (HashMap) item);
			intent.putExtra("userId", activity.userId);
			activity.startActivity(intent);
		}
	}
}
