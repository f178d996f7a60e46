/*
 * Applies notice load and delete results to NoticesListFragment on the handler's thread;
 * noticesList, page and adapter are shared with the loaders. Message 1 also shows the list and
 * hides the login layout, then falls through to 2 for the redraw.
 */
package com.mitarel.android.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mitarel.android.adapter.NoticesAdapter;
import com.mitarel.android.view.MessageTip;

import java.util.ArrayList;

/**
 * 消息列表消息：0 网络错误，1 取到一页(arg1 页码，obj 列表)，2 显示列表，6 已删除(obj 该项)，15 无网络时显示缓存
 */
public class NoticesHandler extends Handler {

	NoticesListFragment fragment;

	public NoticesHandler(NoticesListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		NoticesListFragment f = fragment;
		switch (msg.what) {
		case 0:
			f.pullRefreshListView.onRefreshComplete();
			MessageTip.makeText(f.getActivity(), "网络连接失败，请稍后重试", 0).show();
			break;
		case 1:
			f.pullRefreshListView.onRefreshComplete();
			f.pullRefreshListView.setVisibility(View.VISIBLE);
			f.loginLayout.setVisibility(View.GONE);
			if (msg.arg1 == 1) {
				f.noticesList.clear();
			}
			f.noticesList.addAll((ArrayList) msg.obj);
			// 接着显示
		case 2:
			// Same 20-per-page rule as the hot list: 20 rows gives page 2, and 39 rows also gives
			// page 2.
			f.page = f.noticesList.size() / 20 + 1;
			if (f.adapter == null) {
				f.adapter = new NoticesAdapter(f.getActivity(), f.noticesList, f.loadRunnable);
				f.listView.setAdapter(f.adapter);
			}
			// The footer is sized from the new page, or from the whole list when a cached list is
			// shown without one.
			f.adapter.updateFooter(f.listView, f.getFooterView(), msg.obj == null ? f.noticesList.size() : ((ArrayList) msg.obj).size());
			f.adapter.notifyDataSetChanged();
			break;
		case 6:
			// List removal compares with equals, so the first row whose map has equal contents is
			// removed.
			f.noticesList.remove(msg.obj);
			f.adapter.notifyDataSetChanged();
			MessageTip.makeText(f.getActivity(), "已删除", 0).show();
			break;
		case 15:
			MessageTip.makeText(f.getActivity(), "网络不可用，请检查网络设置", 0).show();
			break;
		default:
			break;
		}
	}
}
