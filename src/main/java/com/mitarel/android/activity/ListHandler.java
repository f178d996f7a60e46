/*
 * Turns the page results posted by the auction list loaders into list updates. It stops the
 * pull-to-refresh spinner, then replaces the rows for page 1 or appends them otherwise. It then
 * recomputes the next page number and refreshes the adapter, which it creates when the first page
 * arrives.
 */
package com.mitarel.android.activity;

import android.os.Handler;
import android.os.Message;

import com.mitarel.android.adapter.HotListAdapter;
import com.mitarel.android.view.MessageTip;

import java.util.ArrayList;

/**
 * 饭局列表消息：0 网络错误，1 取到一页(arg1 页码，obj 列表)
 */
public class ListHandler extends Handler {

	AuctionListActivity activity;

	public ListHandler(AuctionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		AuctionListActivity a = activity;
		// Called before the what check, so the spinner also stops on a network error.
		a.pullRefreshListView.onRefreshComplete();
		if (msg.what == 0) {
			MessageTip.makeText(a, "网络连接失败，请稍后重试", 0).show();
			return;
		}
		// Page 1 means a first load or a pull-down refresh, so the old rows are dropped before the
		// new ones are added.
		if (msg.arg1 == 1) {
			a.items.clear();
		}
		a.items.addAll((ArrayList) msg.obj);
		// Assumes 20 rows per page: 40 rows loaded gives 40/20+1 = 3, and 45 rows also gives 3.
		a.page = a.items.size() / 20 + 1;
		if (a.adapter == null) {
			// The adapter is handed the loader Runnable that ListRefreshListener.task picks for
			// the current industryId.
			a.adapter = new HotListAdapter(a, a.items, ListRefreshListener.task(a));
			a.listView.setAdapter(a.adapter);
		}
		// The footer is updated from the size of the page just received, not from the size of the
		// whole list.
		a.adapter.updateFooter(a.listView, a.getFooterView(), ((ArrayList) msg.obj).size());
		a.adapter.notifyDataSetChanged();
	}
}
