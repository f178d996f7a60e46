/*
 * Fills PagedListAdapter rows for dinners the user joined, from the map keys topic, restaurant,
 * price, statusdesc and time.
 */
package com.mitarel.android.adapter;

import android.content.Context;
import android.view.View;

import com.mitarel.android.R;
import com.mitarel.model.Restaurant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 参加的饭局：主题、餐厅、当前价、状态与饭局时间
 */
public class AuctionListAdapter extends PagedListAdapter {

	SimpleDateFormat format = new SimpleDateFormat("M月d日 HH:mm");

	public AuctionListAdapter(Context context, ArrayList list, Runnable loadTask) {
		super(context, list, loadTask);
	}

	@Override
	void bind(HashMap item, View view) {
		setText(view, R.id.item_title, item.get("topic"));
		// restaurant must be a non-null Restaurant, or binding the row throws.
		setText(view, R.id.item_text, ((Restaurant) item.get("restaurant")).getName());
		setText(view, R.id.item_side, "￥" + item.get("price"));
		// time must be a Date or a Number of epoch milliseconds, the only types DateFormat.format
		// accepts.
		setText(view, R.id.item_info, item.get("statusdesc") + "  " + format.format(item.get("time")));
	}
}
