/*
 * Shows each map's "name" in a simple_list_item_1 row. With a null loadTask it never starts a page
 * load.
 */
package com.mitarel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行业列表，每行显示行业名
 */
public class FindListAdapter extends PagedListAdapter {

	public FindListAdapter(Context context, ArrayList list, ListView listView) {
		super(context, list, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is itself a TextView, which is why convertView is
			// cast directly below.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText((String) ((HashMap) list.get(position)).get("name"));
		return convertView;
	}

	/**
	 * Left empty because getView is overridden here and never calls bind.
	 */
	@Override
	void bind(HashMap item, View view) {
	}
}
