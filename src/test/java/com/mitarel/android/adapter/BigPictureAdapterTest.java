/*
 * Robolectric tests for BigPictureAdapter on a 480x800 screen, using a ViewPager of three
 * big_picture_page views. Universal Image Loader fills two of the pages from drawable resources,
 * and the third page has a null url. The @Before step waits until both images have a size. The
 * tests then read each ImageView's matrix to check how the image is fitted, and send synthetic
 * touch events to page 0 to check drag, tap and pinch zoom.
 */
package com.mitarel.android.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mitarel.android.AppTestBase;
import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;

public class BigPictureAdapterTest extends AppTestBase {

	ArrayList views = new ArrayList();
	BigPictureAdapter adapter;
	int clicks;

	@Before
	public void showPager() {
		AppConfig.screenWidth = 480;
		AppConfig.screenHeight = 800;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The loader is a singleton that outlives a single test, so it is initialised only on the
		// first @Before.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
		}
		ArrayList data = new ArrayList();
		Object[] urls = { "drawable://" + R.drawable.guide_bg_1, "drawable://" + R.drawable.app_logo, null };
		for (Object url : urls) {
			views.add(activity.getLayoutInflater().inflate(R.layout.big_picture_page, null));
			HashMap map = new HashMap();
			map.put("url", url);
			data.add(map);
		}
		ViewPager pager = new ViewPager(activity);
		// The lambda is the adapter's tap callback, and clicks counts how often it fires.
		adapter = new BigPictureAdapter(activity, views, data, pager, () -> clicks++);
		// With a limit of 2, the pager keeps pages 1 and 2 instantiated beside the current page 0,
		// so all three views are laid out.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(adapter);
		activity.setContentView(pager);
		// Loading finishes off the test thread, so the matrices are read only after both drawables
		// report a real width.
		waitFor(() -> img(0).getDrawable().getIntrinsicWidth() > 0 && img(1).getDrawable().getIntrinsicWidth() > 0);
	}

	ImageView img(int page) {
		return (ImageView) ((View) views.get(page)).findViewById(R.id.big_picture_img);
	}

	// 矩阵的缩放与平移 {sx, sy, tx, ty}
	float[] matrix(int page) {
		float[] v = new float[9];
		img(page).getImageMatrix().getValues(v);
		return new float[] { v[Matrix.MSCALE_X], v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y] };
	}

	/**
	 * Builds one pointer per x,y pair, with ids 0, 1 and so on, and sends the event to page 0's
	 * image. For example, touch(MOVE, 50, 100, 250, 100) is a two-finger move.
	 */
	void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		img(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	@Test
	public void pagesShowTheirUrlsFittedToTheScreenWidth() {
		// Both fitted images end up 480 high, centred vertically in the screen height minus the
		// status bar.
		float top = (800 - adapter.statusBarHeight - 480) / 2f;
		// guide_bg_1 90x160 放大3倍，水平居中；app_logo 48x48 放大10倍
		assertEquals(90, img(0).getDrawable().getIntrinsicWidth());
		// 90x160 times 3 is 270x480, so the x offset is (480 - 270) / 2 = 105.
		assertArrayEquals(new float[] { 3, 3, 105, top }, matrix(0), 0.01f);
		assertEquals(48, img(1).getDrawable().getIntrinsicWidth());
		// 48 times 10 is 480, which fills the width, so there is no x offset.
		assertArrayEquals(new float[] { 10, 10, 0, top }, matrix(1), 0.01f);
		// 没有url的页不显示图片
		assertEquals(-1, img(2).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void oneFingerDragsAndTapsTheCallbackTwoFingersZoom() {
		float top = (800 - adapter.statusBarHeight - 480) / 2f;
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 130, 150);
		touch(MotionEvent.ACTION_UP, 130, 150);
		// The drag of (+30, +50) shifts the translation by the same amount, from (105, top) to
		// (135, top + 50), and is not counted as a tap.
		assertArrayEquals(new float[] { 3, 3, 135, top + 50 }, matrix(0), 0.01f);
		assertEquals(0, clicks);

		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// A move of only (3, -2) between down and up counts as a tap and fires the callback once.
		touch(MotionEvent.ACTION_UP, 103, 98);
		assertEquals(1, clicks);

		// 两指间距100变200，以中点(150,100)放大一倍
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// The second finger goes down at (200, 100). Its pointer index 1 is packed into the action
		// bits.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
		touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 100, 250, 100);
		touch(MotionEvent.ACTION_UP, 50, 100);
		// Scaling by 2 about the pivot (150, 100) maps each translation t to 2t - pivot: x is
		// 2·135 - 150 = 120. The scale becomes 3·2 = 6, and the pinch adds no tap.
		assertArrayEquals(new float[] { 6, 6, 2 * 135 - 150, 2 * (top + 50) - 100 }, matrix(0), 0.01f);
		assertEquals(1, clicks);
	}
}
