/*
 * Acts only on message 2. It gathers the first step's fields into a new AuctionItem; when
 * auctionParams is set, as for a republish, it also seeds the price settings. It then opens
 * UploadSecondActivity for result under PUBLISH_REQUEST.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mitarel.android.R;
import com.mitarel.model.AuctionItem;

import java.util.HashMap;

/**
 * 发布第一步：2 带上饭局(itemInfo)进入第二步(UploadSecondActivity)；重新发布时带上原价格设置
 */
public class UploadNewHandler extends Handler {

	UploadNewActivity activity;

	public UploadNewHandler(UploadNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 2) {
			return;
		}
		AuctionItem item = new AuctionItem();
		// 主题取饭局类型的名称，类型序号记在style
		item.setTitle(activity.getResources().getStringArray(R.array.dinner_styles)[activity.occasionIndex]);
		item.setStyle(String.valueOf(activity.occasionIndex));
		item.setBeginTime(activity.publishTimeMillis);
		item.setDuration(activity.durationMillis);
		item.setRestaurant(activity.restaurant);
		item.setPersonCount(activity.personCount);
		item.setTakePhoto(activity.takePhotoSwitch.isChecked());
		item.setDescription(activity.instructionText);
		// Each key is copied only when present. "price" and "increase" must be Integer objects for
		// the casts. "posit" may be any value whose text parses as a double, so Integer 50 becomes
		// 50.0.
		HashMap p = activity.auctionParams;
		if (p != null) {
			if (p.get("price") != null) {
				item.setAuctionPrice(((Integer) p.get("price")).intValue());
			}
			if (p.get("posit") != null) {
				item.setCaution(Double.valueOf(p.get("posit").toString()));
			}
			if (p.get("increase") != null) {
				item.setFee(((Integer) p.get("increase")).intValue());
			}
			if (p.get("isFixedprice") != null) {
				// A fixed price gives auctionStyle false, matching UploadHandler, where the
				// checked left radio also gives false.
				item.setAuctionStyle(!((Boolean) p.get("isFixedprice")).booleanValue());
			}
		}
		Intent intent = new Intent(activity, UploadSecondActivity.class);
		intent.putExtra("itemInfo", item);
		activity.startActivityForResult(intent, UploadNewActivity.PUBLISH_REQUEST);
	}
}
