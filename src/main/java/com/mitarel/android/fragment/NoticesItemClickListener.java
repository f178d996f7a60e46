/*
 * Opens NewsDetailActivity with the tapped notice's fields as separate extras, then marks the
 * local row as read so the list redraws it without a reload.
 */
package com.mitarel.android.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mitarel.android.activity.NewsDetailActivity;

import java.util.HashMap;

/**
 * 点击消息打开详情，此后显示为已读
 */
public class NoticesItemClickListener implements AdapterView.OnItemClickListener {

	NoticesListFragment fragment;

	public NoticesItemClickListener(NoticesListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof HashMap) {
			HashMap notice = (HashMap) item;
			Intent intent = new Intent(fragment.getActivity(), NewsDetailActivity.class);
			intent.putExtra("title", (String) notice.get("title"));
			intent.putExtra("content", (String) notice.get("content"));
			// These casts rely on FileUtil.jsonToMap typing: id and time are in LONG_KEYS, isRead
			// in INT_KEYS.
			intent.putExtra("msgId", ((Long) notice.get("id")).longValue());
			intent.putExtra("time", ((Long) notice.get("time")).longValue());
			// The read state is sent before being overwritten below, so the detail screen still
			// learns whether it was unread.
			intent.putExtra("isread", ((Integer) notice.get("isRead")).intValue());
			// Only the in-memory map changes; no server call is made here.
			notice.put("isRead", 1);
			fragment.adapter.notifyDataSetChanged();
			fragment.startActivity(intent);
		}
	}
}
