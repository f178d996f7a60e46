/*
 * Keeps the bitmap of the last completed image load on the detail activity for use as a share
 * thumbnail.
 */
package com.mitarel.android.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 头像加载完成后留作分享的缩略图
 */
public class ImageLoadListener extends SimpleImageLoadingListener {

	AuctionDetailActivity activity;

	public ImageLoadListener(AuctionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		// The field is overwritten on each completed load, possibly with null.
		activity.thumbnail = bitmap;
	}
}
