/*
 * A splash screen that records the screen size and image directory in AppConfig and sets up the
 * image loader. After 1.5 seconds it opens either the guide or the home page, then closes itself.
 * A "guided" flag in the private "state" preferences makes the guide appear only on the first
 * launch.
 */
package com.mitarel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 启动页：初始化后首次运行进入引导页，之后直接进入首页
 */
public class FlashScreenActivity extends Activity {

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_screen);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		AppConfig.screenWidth = metrics.widthPixels;
		AppConfig.screenHeight = metrics.heightPixels;
		AppConfig.imageDir = new File(getExternalFilesDir(null), "images");
		// The check keeps the global image loader from being initialised a second time when the
		// splash screen runs again.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences prefs = getSharedPreferences("state", MODE_PRIVATE);
				Intent intent;
				if (prefs.getBoolean("guided", false)) {
					intent = new Intent(FlashScreenActivity.this, HomepageActivity.class);
				} else {
					// The flag is saved before the guide opens, so the next launch goes straight
					// home even if the guide is left without finishing.
					prefs.edit().putBoolean("guided", true).commit();
					intent = new Intent(FlashScreenActivity.this, GuideActivity.class);
				}
				startActivity(intent);
				// Finishing keeps the back button from returning to the splash screen.
				finish();
			}
		}, 1500);
	}
}
