/*
 * Applies comment list results on the UI thread. Message 2 starts a new load for the current
 * filter, whose result comes back as message 1.
 */
package com.mitarel.android.activity;

import android.os.Handler;
import android.os.Message;

import com.mitarel.android.adapter.CommentAdapter;
import com.mitarel.android.view.MessageTip;

import java.util.ArrayList;

/**
 * 评价列表：1 一次加载的结果(arg1为其筛选)，2 按新的筛选重新加载，3 失败提示
 */
public class CommentListHandler extends Handler {

	CommentListActivity activity;

	public CommentListHandler(CommentListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// 已切换到别的筛选时丢弃旧结果
			if (msg.arg1 != activity.ratingFilter) {
				break;
			}
			// The shared list is cleared and refilled in place, so the existing adapter keeps
			// pointing at it.
			activity.commentData.clear();
			activity.commentData.addAll((ArrayList) msg.obj);
			// The adapter is created only for the first result. Later results just notify it of
			// the change.
			if (activity.commentAdapter == null) {
				activity.commentAdapter = new CommentAdapter(activity, activity.commentData);
				activity.commentListView.setAdapter(activity.commentAdapter);
			} else {
				activity.commentAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			new Thread(new CommentListLoadTask(activity)).start();
			break;
		case 3:
			MessageTip.makeText(activity, (String) msg.obj, 0).show();
			break;
		}
	}
}
