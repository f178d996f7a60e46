/*
 * Drives the deal auction screen from messages: 1 carries a detail map, 2 a page of bids, and 3 or
 * 4 an operation's outcome. request is meant for worker threads; it posts the action and reports
 * back as 3 or 4.
 */
package com.mitarel.android.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;
import com.mitarel.android.view.MessageTip;
import com.mitarel.model.AuctionItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 饭局详情页的消息：1 详情，2 一页出价记录，3 操作成功(提示并刷新)，4 失败提示
 */
public class AuctionHandler extends Handler {

	DealAuctionActivity activity;

	public AuctionHandler(DealAuctionActivity activity) {
		this.activity = activity;
	}

	// 在后台线程提交一个操作，结果以消息3或4返回
	void request(String action, HashMap params, String okTip) {
		try {
			JSONObject reply = HttpUtil.post(action, params);
			// A non-200 code becomes message 4 with the server's msg. optString does not throw
			// when msg is absent.
			if (reply.getInt("code") == 200) {
				obtainMessage(3, okTip).sendToTarget();
			} else {
				obtainMessage(4, reply.optString("msg")).sendToTarget();
			}
		} catch (Exception e) {
			obtainMessage(4, "网络不给力，请稍后再试").sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			HashMap map = (HashMap) msg.obj;
			AuctionItem item = new AuctionItem();
			// The casts require Long ids and Integer price, increase and status in the map. Any
			// other type throws ClassCastException on the UI thread.
			item.setItemId((Long) map.get("itemId"));
			item.setUserId((Long) map.get("userId"));
			item.setUserName((String) map.get("name"));
			item.setHeadUrl((String) map.get("headUrl"));
			item.setTitle((String) map.get("topic"));
			item.setCurrentPrice((Integer) map.get("price"));
			item.setPriceIncrement((Integer) map.get("increase"));
			item.setStatus((Integer) map.get("status"));
			activity.auctionItem = item;
			activity.bidRecords = activity.bidList;
			// The status is compared with the one the page was built for. If it differs, the map
			// is stored as the auctionValue extra and the activity is recreated. Otherwise, the
			// countdown thread starts when the status is at most 20003 and endtime, adjusted by
			// serverTimeOffset, is still ahead.
			if (item.getStatus() != activity.status) {
				// 状态已变，按新数据重建页面
				activity.getIntent().putExtra("auctionValue", map);
				activity.recreate();
			} else if (item.getStatus() <= 20003
					&& (Long) map.get("endtime") - System.currentTimeMillis() + AppConfig.serverTimeOffset > 0) {
				new Thread(activity.timerTask).start();
			}
			break;
		case 2:
			ArrayList page = (ArrayList) msg.obj;
			activity.bidList.addAll(page);
			activity.bidRecords = activity.bidList;
			// page counts the pages loaded so far. A page shorter than 10 rows is taken as the
			// last one, so the loading footer is hidden.
			activity.page++;
			activity.adapter.notifyDataSetChanged();
			if (page.size() < 10) {
				activity.loadingText.setVisibility(View.GONE);
			}
			if (activity.bidList.isEmpty()) {
				activity.noDataText.setVisibility(View.VISIBLE);
				activity.noDataText.setText("暂无出价记录");
			}
			break;
		case 3:
		case 4:
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			MessageTip.makeText(activity, (String) msg.obj, 0).show();
			// Success reloads the detail, whose result arrives again as message 1. Failure only
			// ends the pull-to-refresh state.
			if (msg.what == 3) {
				new RefreshDetailTask(activity).execute();
			} else {
				activity.refreshList.onRefreshComplete();
			}
			break;
		}
	}
}
