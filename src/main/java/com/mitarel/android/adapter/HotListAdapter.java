/*
 * Fills PagedListAdapter rows for dinners still open to bids, with the time left measured on the
 * server's clock.
 */
package com.mitarel.android.adapter;

import android.content.Context;
import android.view.View;

import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.FileUtil;
import com.mitarel.model.Restaurant;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 竞拍中的饭局：主题、发布人、当前价、出价人数、剩余时间、餐厅
 */
public class HotListAdapter extends PagedListAdapter {

	public HotListAdapter(Context context, ArrayList list, Runnable loadTask) {
		super(context, list, loadTask);
	}

	@Override
	void bind(HashMap item, View view) {
		setText(view, R.id.item_title, item.get("topic"));
		setText(view, R.id.item_text, item.get("name") + "  " + item.get("career"));
		setText(view, R.id.item_side, "￥" + item.get("price"));
		// With endtime 100000, local time 40000 and offset 5000, 65000 ms are left. endtime must
		// be a Long or the cast fails.
		long left = (Long) item.get("endtime") - System.currentTimeMillis() + AppConfig.serverTimeOffset;
		setText(view, R.id.item_info, item.get("aurCount") + "人出价  剩余" + FileUtil.formatTimeLeft(left) + "  "
				+ ((Restaurant) item.get("restaurant")).getName());
	}
}
