/*
 * Renders received comments, each a HashMap, into comment_item rows and reuses recycled views. The
 * avatar is loaded through the shared ImageLoader with the HEAD options.
 */
package com.mitarel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitarel.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 收到的评价：评价人、评级、内容、时间
 */
public class CommentAdapter extends BaseAdapter {

	/**
	 * Indexed by the numeric rank, so index 0 is blank and "3" selects the last entry. A rank
	 * outside "0" to "3" throws on parsing or indexing.
	 */
	static final String[] RANKS = { "", "差评", "中评", "好评" };
	// 头像为空或加载不到时显示默认头像
	static final DisplayImageOptions HEAD = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.app_logo)
			.showImageOnFail(R.drawable.app_logo).build();

	Context context;
	ArrayList comments;
	/**
	 * Shows only the date part. Each "time" value must be a Date or a Number of epoch
	 * milliseconds.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public CommentAdapter(Context context, ArrayList comments) {
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
		}
		// userName, rank and content must be String values or null, or the casts below throw.
		HashMap item = (HashMap) comments.get(position);
		((TextView) convertView.findViewById(R.comment.item_name)).setText((String) item.get("userName"));
		((TextView) convertView.findViewById(R.comment.item_rank)).setText(RANKS[Integer.parseInt((String) item.get("rank"))]);
		((TextView) convertView.findViewById(R.comment.item_content)).setText((String) item.get("content"));
		((TextView) convertView.findViewById(R.comment.item_time)).setText(format.format(item.get("time")));
		// The image is fetched asynchronously and set on the view once it is ready.
		ImageLoader.getInstance().displayImage((String) item.get("headUrl"),
				(ImageView) convertView.findViewById(R.comment.item_head), HEAD);
		return convertView;
	}
}
