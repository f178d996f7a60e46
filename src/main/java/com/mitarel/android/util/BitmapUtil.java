/*
 * Decodes an image file downsampled by a power of two, chosen from bounds read in a first pass
 * that allocates no pixels.
 */
package com.mitarel.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class BitmapUtil {

	// 按不小于给定宽高的最大缩小倍数解码图片
	public static Bitmap decodeScaledBitmap(String path, float width, float height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles while the halved size still covers both targets: 4000x3000 for 1000x700 gives
		// sample 4 (1000x750), since 8 would give 500x375.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
