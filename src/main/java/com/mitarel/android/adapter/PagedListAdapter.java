/*
 * Base for the paged HashMap lists. Subclasses fill each list_item row in bind, and the caller
 * reports each received page through updateFooter, which alone sets more to true. Until a full
 * page has been reported, no next load starts.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分页列表(每项一个HashMap，行布局list_item)：显示到最后一项且上一页为整页时，在后台运行加载任务取下一页
 */
public abstract class PagedListAdapter extends BaseAdapter {

	static final int PAGE_SIZE = 20;
	Context context;
	ArrayList list;
	Runnable loadTask;
	// 还有下一页且还没有请求
	boolean more;

	PagedListAdapter(Context context, ArrayList list, Runnable loadTask) {
		this.context = context;
		this.list = list;
		this.loadTask = loadTask;
	}

	// 收到一页(pageSize条)后：整页时可能还有下一页，在列表底部显示加载提示，返回是否还有
	public boolean updateFooter(ListView listView, View footerView, int pageSize) {
		// For example, 20 rows received keep the footer and allow one more load, while 7 rows
		// remove it and stop paging.
		more = pageSize == PAGE_SIZE;
		if (!more) {
			listView.removeFooterView(footerView);
		} else if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
		return more;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
		}
		bind((HashMap) list.get(position), convertView);
		if (position == list.size() - 1 && more && loadTask != null) {
			// Cleared before the thread starts, so redraws of the last row cannot start a second
			// load before the next updateFooter.
			more = false;
			new Thread(loadTask).start();
		}
		return convertView;
	}

	abstract void bind(HashMap item, View view);

	static void setText(View view, int id, Object text) {
		((TextView) view.findViewById(id)).setText(text == null ? "" : text.toString());
	}
}
