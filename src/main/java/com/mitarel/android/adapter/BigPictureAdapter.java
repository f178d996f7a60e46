/*
 * Pages full-screen pictures in a ViewPager. Each page is a prebuilt view from viewList, and its
 * ImageView is filled from the "url" entry of the HashMap at the same index in dataList, loaded
 * asynchronously through the shared ImageLoader. The adapter also registers itself as the pager's
 * page-change listener. It keeps package-private zoom and drag state (matrices, touch points,
 * scale and sizes), which the PictureTouchListener and PictureLoadingListener built with this
 * adapter can reach. Sizes start from a square as wide as the screen, and heightRatio relates the
 * usable screen height to that square.
 */
package com.mitarel.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.mitarel.android.R;
import com.mitarel.android.callback.PictureCallback;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BigPictureAdapter extends PagerAdapter implements OnPageChangeListener{
	
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private Context context;
	private ArrayList dataList;
	private List viewList;
	/**
	 * Both constructors set these to the screen width, so the base picture frame is a square as
	 * wide as the screen. currentWidth and currentHeight start equal to them.
	 */
	float baseWidth,baseHeight;
	/**
	 * Drag and zoom state is package-private, so classes in this package can read and update it.
	 * One set of these fields serves every page.
	 */
	Matrix drawMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	int touchMode = 0;//触摸模式
	boolean isScaled = false;
	float scale = 1;
	float touchDistance;
	private float zoomStartDistance, zoomStartScale;
	float touchStartX, touchStartY;
	private ImageLoader imageLoader; // 图片加载对象
	ImageLoadingListener loadingListener = new PictureLoadingListener(this);
	int statusBarHeight = 0;
	private static final int DEFAULT_SIZE = 20;
	private RelativeLayout.LayoutParams layoutParams;
	float currentWidth, currentHeight;
	/**
	 * Usable screen height divided by the base height. For example, a 1080x1920 screen with a 60
	 * px status bar gives (1920 - 60) / 1080, about 1.72. baseHeight is a float, so the division
	 * keeps the fraction.
	 */
	private float heightRatio;
	private ArrayList pictureUrls = new ArrayList();
	PictureCallback callback;
	
	public BigPictureAdapter(Context context, List viewList, ArrayList dataList, ViewPager pager){
		this.context = context;
		this.dataList = dataList;
		this.viewList = viewList;
		imageLoader = ImageLoader.getInstance();
		// Registers this adapter as the pager's single page-change listener, replacing any
		// listener set before.
		pager.setOnPageChangeListener(this);
		currentWidth=baseWidth=AppConfig.screenWidth;
		currentHeight=baseHeight=AppConfig.screenWidth;
		// The context is cast to Activity to measure the status bar, so passing any other kind of
		// Context throws ClassCastException.
		statusBarHeight = FileUtil.getStatusBarHeight((Activity)context);
		heightRatio = (AppConfig.screenHeight - statusBarHeight)/baseHeight; 
	}
	
	/**
	 * Same setup as the constructor above, plus a callback. When the other constructor is used,
	 * callback stays null.
	 */
	public BigPictureAdapter(Context context, List viewList, ArrayList dataList, ViewPager pager, PictureCallback callback){
		this.context = context;
		this.dataList = dataList;
		this.viewList = viewList;
		this.callback = callback;
		pager.setOnPageChangeListener(this);
		imageLoader = ImageLoader.getInstance();
		currentWidth=baseWidth=AppConfig.screenWidth;
		currentHeight=baseHeight=AppConfig.screenWidth;
		statusBarHeight = FileUtil.getStatusBarHeight((Activity)context);
		heightRatio = (AppConfig.screenHeight - statusBarHeight)/baseHeight; 
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view found by position in viewList rather than using object. Both are the
		// same view, because instantiateItem returns viewList.get(position).
		container.removeView((View)viewList.get(position));
	}

	@Override
	public int getCount() {
		// The page count comes from viewList alone, so dataList must hold a HashMap at every index
		// of viewList or instantiateItem fails.
		return viewList.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view=(View)viewList.get(position);
		container.addView(view);
		ImageView bigPictureImageview=(ImageView)view.findViewById(R.id.big_picture_img);
		HashMap content = (HashMap) dataList.get(position);
		
		if (content.get("url") != null) {
	        // Clearing the bitmap before loading keeps a page that is shown again from displaying
	        // its previous picture while the new one loads. Without a url, the page stays blank.
	        bigPictureImageview.setImageBitmap(null); 
	        imageLoader.displayImage((String)content.get("url"),  
	        		bigPictureImageview, loadingListener);
		} else {
			bigPictureImageview.setImageBitmap(null); 
		}
		// MATRIX scale type places the picture by the view's image matrix instead of fitting it
		// automatically.
		bigPictureImageview.setScaleType(ImageView.ScaleType.MATRIX);
		bigPictureImageview.setOnTouchListener(new PictureTouchListener(this));
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This matches because instantiateItem returns the page view itself as the key object.
		return view==object;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		System.out.println("----onPageScrollStateChanged="+state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		System.out.println("----onPageSelected="+position);
	}

}
