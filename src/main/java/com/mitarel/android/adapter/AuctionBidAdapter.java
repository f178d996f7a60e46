/*
 * Renders bids from the caller's list, which it keeps by reference, so appending to that list and
 * notifying the adapter shows the new rows. Drawing the last row starts loadTask on a new plain
 * thread rather than the UI thread.
 */
package com.mitarel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.model.Bid;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 出价记录列表，显示到最后一项时在后台运行传入的加载任务取下一页
 */
public class AuctionBidAdapter extends BaseAdapter {

	Context context;
	ArrayList bids;
	ListView listView;
	Runnable loadTask;
	// 上次请求下一页时的条数，条数不变时不再请求
	int requestedAt = -1;
	SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	public AuctionBidAdapter(Context context, ArrayList bids, ListView listView, Runnable loadTask) {
		this.context = context;
		this.bids = bids;
		this.listView = listView;
		this.loadTask = loadTask;
	}

	@Override
	public int getCount() {
		return bids.size();
	}

	@Override
	public Object getItem(int position) {
		return bids.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bid_item, parent, false);
		}
		Bid bid = (Bid) bids.get(position);
		((TextView) convertView.findViewById(R.id.bid_name)).setText(bid.getUserName());
		((TextView) convertView.findViewById(R.id.bid_price)).setText("￥" + (int) bid.getPrice());
		((TextView) convertView.findViewById(R.id.bid_time)).setText(format.format(new Date(bid.getTime())));
		// With 20 bids, the first draw of row 19 requests at 20. If the load adds nothing, the
		// size stays 20 and no further request follows; growing to 40 allows one more at row 39.
		if (position == bids.size() - 1 && loadTask != null && requestedAt != bids.size()) {
			requestedAt = bids.size();
			new Thread(loadTask).start();
		}
		return convertView;
	}
}
