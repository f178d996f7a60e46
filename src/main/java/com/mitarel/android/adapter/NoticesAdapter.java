/*
 * Fills PagedListAdapter rows for notices. Only an Integer equal to 1 in "isRead" counts as read,
 * so a Long or String 1 still gets the unread colour.
 */
package com.mitarel.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mitarel.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息：未读的标题为醒目色
 */
public class NoticesAdapter extends PagedListAdapter {

	SimpleDateFormat format = new SimpleDateFormat("M-d HH:mm");

	public NoticesAdapter(Context context, ArrayList list, Runnable loadTask) {
		super(context, list, loadTask);
	}

	@Override
	void bind(HashMap item, View view) {
		setText(view, R.id.item_title, item.get("title"));
		setText(view, R.id.item_text, item.get("content"));
		// time must be a Date or a Number of epoch milliseconds.
		setText(view, R.id.item_side, format.format(item.get("time")));
		// Null blanks the info line, clearing text left from a recycled row.
		setText(view, R.id.item_info, null);
		((TextView) view.findViewById(R.id.item_title)).setTextColor(context.getResources().getColor(
				Integer.valueOf(1).equals(item.get("isRead")) ? R.color.text_color : R.color.title_bg));
	}
}
