/*
 * Shows the app logo whenever an avatar load fails or finishes without a bitmap. The view passed
 * in must be an ImageView for the cast to succeed.
 */
package com.mitarel.android.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.mitarel.android.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 头像加载不到时显示默认头像
 */
public class CommentImageLoadingListener extends SimpleImageLoadingListener {

	ConmmentActivity activity;

	public CommentImageLoadingListener(ConmmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		((ImageView) view).setImageResource(R.drawable.app_logo);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A completed load can still deliver a null bitmap, which is handled the same way as a
		// failure.
		if (loadedImage == null) {
			((ImageView) view).setImageResource(R.drawable.app_logo);
		}
	}
}
