/*
 * Opens the profile screen of the bidder in a tapped row, passing that bid's user id and user name
 * as extras that OtherProfileActivity reads.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mitarel.model.Bid;

/**
 * 点击出价记录进入出价人的资料页
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {

	DealAuctionActivity activity;

	public ItemClickListener(DealAuctionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Any item that is not a Bid, including null, is ignored and nothing opens.
		if (item instanceof Bid) {
			Intent intent = new Intent(activity, OtherProfileActivity.class);
			intent.putExtra("userId", ((Bid) item).getUserId());
			intent.putExtra("userName", ((Bid) item).getUserName());
			activity.startActivity(intent);
		}
	}
}
