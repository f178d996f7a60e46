/*
 * Applies load results to FindListFragment on the thread that created this handler; findList and
 * adapter are fields shared with the loader. Message 1 replaces findList and builds a new adapter
 * each time instead of refreshing the old one; messages 4 and 5 only show tips.
 */
package com.mitarel.android.fragment;

import android.os.Handler;
import android.os.Message;

import com.mitarel.android.adapter.FindListAdapter;
import com.mitarel.android.view.MessageTip;

import java.util.ArrayList;

/**
 * 发现页消息：1 取到行业列表(obj)，4 还没有定位，5 搜索内容为空
 */
public class FindListHandler extends Handler {

	FindListFragment fragment;

	public FindListHandler(FindListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		FindListFragment f = fragment;
		switch (msg.what) {
		case 1:
			f.findList = (ArrayList) msg.obj;
			f.adapter = new FindListAdapter(f.getActivity(), f.findList, f.listView);
			f.listView.setAdapter(f.adapter);
			break;
		case 4:
			MessageTip.makeText(f.getActivity(), "暂时无法获取您的位置，请稍后再试", 0).show();
			break;
		case 5:
			MessageTip.makeText(f.getActivity(), "请输入要搜索的内容", 0).show();
			break;
		default:
			break;
		}
	}
}
