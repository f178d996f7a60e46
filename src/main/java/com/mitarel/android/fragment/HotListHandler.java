/*
 * Applies results from the load runnables to HotListFragment on the handler's thread; hotList,
 * page and adapter are fields shared with those runnables. Message 1 appends a page and falls
 * through to 2, which redraws, so both paths recompute page and the footer.
 */
package com.mitarel.android.fragment;

import android.os.Handler;
import android.os.Message;

import com.mitarel.android.adapter.HotListAdapter;
import com.mitarel.android.view.MessageTip;

import java.util.ArrayList;

/**
 * 热门列表消息：0 网络错误，1 取到一页(arg1 页码，obj 列表)，2 显示列表，4 没有更多，15 无网络时显示缓存
 */
public class HotListHandler extends Handler {

	HotListFragment fragment;

	public HotListHandler(HotListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		HotListFragment f = fragment;
		switch (msg.what) {
		case 0:
			f.pullRefreshListView.onRefreshComplete();
			MessageTip.makeText(f.getActivity(), "网络连接失败，请稍后重试", 0).show();
			break;
		case 1:
			f.pullRefreshListView.onRefreshComplete();
			// Page 1 means a first load or a refresh, so the old rows are dropped before the new
			// ones are added.
			if (msg.arg1 == 1) {
				f.hotList.clear();
			}
			f.hotList.addAll((ArrayList) msg.obj);
			// 接着显示
		case 2:
			// The next page comes from the row count at 20 per page: 40 rows gives page 3, and 45
			// rows also gives page 3.
			f.page = f.hotList.size() / 20 + 1;
			if (f.adapter == null) {
				f.adapter = new HotListAdapter(f.getActivity(), f.hotList, f.loadRunnable);
				f.listView.setAdapter(f.adapter);
			}
			// The footer uses the size of the page just received, or the whole list when message 2
			// carried no list, as when a cached list is shown directly.
			f.canLoadMore = f.adapter.updateFooter(f.listView, f.getFooterView(), msg.obj == null ? f.hotList.size() : ((ArrayList) msg.obj).size());
			f.refreshAdapter();
			break;
		case 4:
			f.canLoadMore = false;
			f.listView.removeFooterView(f.getFooterView());
			break;
		case 15:
			MessageTip.makeText(f.getActivity(), "网络不可用，请检查网络设置", 0).show();
			break;
		default:
			break;
		}
	}
}
