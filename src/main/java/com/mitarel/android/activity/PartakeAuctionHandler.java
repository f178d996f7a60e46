/*
 * Applies loaded pages to the list of auctions a user took part in. It stops the refresh spinner,
 * then resets or extends auctionList. It then sets the next pageIndex, creates the adapter when
 * the first data arrives, and records whether more pages remain.
 */
package com.mitarel.android.activity;

import android.os.Handler;
import android.os.Message;

import com.mitarel.android.adapter.AuctionListAdapter;
import com.mitarel.android.view.MessageTip;

import java.util.ArrayList;

/**
 * 参加的竞拍消息：0 网络错误，1 取到一页(arg1 页码，obj 列表)
 */
public class PartakeAuctionHandler extends Handler {

	PartakeAuctionListActivity activity;

	public PartakeAuctionHandler(PartakeAuctionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		PartakeAuctionListActivity a = activity;
		// Done before the what check, so the spinner stops even on a network error.
		a.refreshListView.onRefreshComplete();
		if (msg.what == 0) {
			MessageTip.makeText(a, "网络连接失败，请稍后重试", 0).show();
			return;
		}
		// arg1 is the requested page; page 1 replaces the list.
		if (msg.arg1 == 1) {
			a.auctionList.clear();
		}
		a.auctionList.addAll((ArrayList) msg.obj);
		// Assumes 20 rows per page: 20 rows gives pageIndex 2, 39 rows gives 2, and 40 rows gives
		// 3.
		a.pageIndex = a.auctionList.size() / 20 + 1;
		if (a.adapter == null) {
			a.adapter = new AuctionListAdapter(a, a.auctionList, a.loadRunnable);
			a.listView.setAdapter(a.adapter);
		}
		// hasMore is whatever the adapter's footer update returns for the size of this page.
		a.hasMore = a.adapter.updateFooter(a.listView, a.getFooterView(), ((ArrayList) msg.obj).size());
		a.adapter.notifyDataSetChanged();
	}
}
