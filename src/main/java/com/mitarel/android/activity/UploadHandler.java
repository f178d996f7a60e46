/*
 * Acts only on message 2. It completes an AuctionItem from whichever upload screen built this
 * handler and opens UploadFinishActivity for result with request code 2. From UploadActivity it
 * builds a new item from the form fields. From the second screen it completes the item that screen
 * already holds.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mitarel.model.AuctionItem;

/**
 * 发布：2 表单已通过检查，带上饭局(itemInfo)去支付保证金(UploadFinishActivity)，结果按请求码2回到表单
 */
public class UploadHandler extends Handler {

	SuperActivity activity;

	// UploadActivity 或 UploadSecondActivity
	public UploadHandler(SuperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 2) {
			return;
		}
		AuctionItem item;
		if (activity instanceof UploadActivity) {
			UploadActivity a = (UploadActivity) activity;
			item = new AuctionItem();
			item.setTitle(a.topic);
			item.setDescription(a.description);
			item.setRestaurant(a.restaurant);
			item.setBeginTime(a.startTimeMillis);
			item.setDuration(a.duration);
			item.setTime(a.endTimeMillis);
			item.setAuctionPrice(Long.valueOf(a.priceStr));
		} else {
			UploadSecondActivity a = (UploadSecondActivity) activity;
			// This is the same object the screen holds, so the setters below also change a.item.
			item = a.item;
			// Both price strings must hold plain integers once trimmed, or valueOf throws.
			item.setAuctionPrice(Integer.valueOf(a.auctionPrice.trim()));
			item.setCaution(Integer.valueOf(a.cautionPrice.trim()));
			item.setFee(a.selectedPrice);
			// 左边是一口价
			item.setAuctionStyle(!a.leftRadio.isChecked());
			item.setTime(a.endTimeMillis);
		}
		Intent intent = new Intent(activity, UploadFinishActivity.class);
		intent.putExtra("itemInfo", item);
		activity.startActivityForResult(intent, 2);
	}
}
