/*
 * Opens the profile of the person who wrote the tapped comment, using userId and userName from
 * that row's map in commentData. The click position is used directly as the index into
 * commentData.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * 点击评价进入评价人的资料页
 */
public class CommentItemClickListener implements AdapterView.OnItemClickListener {

	CommentListActivity activity;

	public CommentItemClickListener(CommentListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap item = (HashMap) activity.commentData.get(position);
		Intent intent = new Intent(activity, OtherProfileActivity.class);
		intent.putExtra("userId", (Long) item.get("userId"));
		intent.putExtra("userName", (String) item.get("userName"));
		activity.startActivity(intent);
	}
}
