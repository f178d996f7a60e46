/*
 * Runs on the main thread and applies the results that the detail tasks post: dinner info, pages
 * of bids, refresh completion, a successful raise and server rejections. Messages that arrive
 * after the activity's isActive flag is false are dropped. The first dinner info that arrives
 * starts the activity's one-second poll task through this same handler.
 */
package com.mitarel.android.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.view.MessageTip;
import com.mitarel.model.AuctionItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 饭局详情消息：0 网络错误，1 饭局信息(obj 为HashMap)，2 一页出价(arg1 页码，obj 为Bid列表)，
 * 3 刷新完成，5 加价成功，6 服务器拒绝(obj 为原因)
 */
public class DetailHandler extends Handler {

	AuctionDetailActivity activity;
	/**
	 * Set once by show() and never cleared, so the poll task is posted at most once per handler.
	 */
	boolean polling = false;

	public DetailHandler(AuctionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!activity.isActive) {
			return;
		}
		switch (msg.what) {
		case 0:
			MessageTip.makeText(activity, "网络连接失败，请稍后重试", 0).show();
			activity.pullRefreshListView.onRefreshComplete();
			break;
		case 1:
			show((HashMap) msg.obj);
			break;
		case 2:
			ArrayList list = (ArrayList) msg.obj;
			// Page 1 means a fresh load, so both lists are emptied before the new bids are
			// appended.
			if (msg.arg1 == 1) {
				activity.items.clear();
				activity.bidList.clear();
			}
			activity.items.addAll(list);
			activity.bidList.addAll(list);
			// The next request page follows the page just received; for example, after page 1 the
			// value is 2.
			activity.page = msg.arg1 + 1;
			// A full page suggests more may follow: with PAGE_SIZE 100, 100 bids keep the loading
			// row visible, while 37 bids show the no-more text instead.
			boolean more = list.size() == DetailLoadDataTask.PAGE_SIZE;
			activity.loadingText.setVisibility(more ? View.VISIBLE : View.GONE);
			activity.noDataText.setVisibility(more ? View.GONE : View.VISIBLE);
			// The text tells an empty history apart from the end of a non-empty one.
			activity.noDataText.setText(activity.items.isEmpty() ? "暂无出价记录" : "没有更多出价了");
			activity.adapter.notifyDataSetChanged();
			break;
		case 3:
			activity.pullRefreshListView.onRefreshComplete();
			break;
		case 5:
			AppConfig.auctionDataChanged = true;
			// The success flag lets the home page reload its hot list on resume, and the reload
			// task fetches the dinner and the first page of bids again.
			new DetailReloadTask(activity).execute();
			break;
		case 6:
			MessageTip.makeText(activity, (String) msg.obj, 0).show();
			break;
		}
	}

	// 服务器的饭局数据：价格、出价数、按钮状态，并开始计时
	void show(HashMap map) {
		AuctionItem auction = new AuctionItem();
		auction.setItemId((Long) map.get("itemId"));
		auction.setUserId((Long) map.get("userId"));
		auction.setUserName((String) map.get("name"));
		auction.setHeadUrl((String) map.get("headUrl"));
		auction.setTitle((String) map.get("topic"));
		auction.setDinnerName((String) map.get("topic"));
		auction.setCurrentPrice((Integer) map.get("price"));
		auction.setPayAmount((Integer) map.get("price"));
		auction.setPriceIncrement((Integer) map.get("increase"));
		auction.setTime((Long) map.get("endtime"));
		auction.setStatus((Integer) map.get("status"));
		activity.auction = auction;
		activity.hasBid = (Boolean) map.get("isPartake");
		activity.currentPriceText.setText(AuctionDetailActivity.formatPrice((Integer) map.get("price")));
		int count = (Integer) map.get("aurCount");
		activity.bidCountText.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
		activity.bidCountText.setText(" 出价记录(" + count + ")");
		// The bid and private-message buttons are only configured when the viewer is not the
		// dinner's owner.
		if (AppConfig.currentUser.getUserId() != auction.getUserId()) {
			// Bidding stays open while the status is at or below 20003 and the end time, shifted
			// by the server offset, is still ahead.
			boolean open = auction.getStatus() <= 20003
					&& auction.getTime() - System.currentTimeMillis() + AppConfig.serverTimeOffset > 0;
			activity.auctionButton.setClickable(open);
			activity.auctionButton.setBackgroundResource(open ? R.drawable.auction_but_bg : R.drawable.auction_but_bg_noenabled);
			// When closed, the text depends on whether the viewer matches "seluserid"; when open,
			// a viewer who has bid on a non-fixed-price dinner sees the raise text.
			activity.auctionButton.setText(!open ? (AppConfig.currentUser.getUserId() == (Long) map.get("seluserid") ? "竞拍成功" : "竞拍已结束") : activity.hasBid && !activity.isFixedPrice ? "我要加价" : "我要竞拍");
			activity.privateLetterButton.setClickable(true);
			activity.privateLetterButton.setBackgroundResource(R.drawable.auction_but_bg);
		}
		if (!polling) {
			polling = true;
			post(activity.pollTask);
		}
	}
}
