/*
 * Fits each loaded big picture into the adapter's base box and centres it by setting the
 * ImageView's matrix. The other loading callbacks do nothing.
 */
package com.mitarel.android.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.mitarel.android.config.AppConfig;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 大图加载完成后缩放到正方形基准框内，并在屏幕可用高度内居中
 */
public class PictureLoadingListener implements ImageLoadingListener {

	BigPictureAdapter adapter;

	public PictureLoadingListener(BigPictureAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		// The smaller ratio is used so the whole picture fits: 240x160 in a 480x480 box gives
		// min(2, 3) = 2.
		float s = Math.min(adapter.baseWidth / bitmap.getWidth(), adapter.baseHeight / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(s, s);
		// Applied after scaling. The 480x320 result gets x = 0, and with screenHeight 800 and a
		// status bar of 40, y = (800 - 40 - 320) / 2 = 220.
		matrix.postTranslate((adapter.baseWidth - bitmap.getWidth() * s) / 2,
				(AppConfig.screenHeight - adapter.statusBarHeight - bitmap.getHeight() * s) / 2);
		((ImageView) view).setImageMatrix(matrix);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
