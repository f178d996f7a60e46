/*
 * Keeps the guide's page dots in step with the pager by marking only the selected page's dot.
 */
package com.mitarel.android.activity;

import android.support.v4.view.ViewPager;

import com.mitarel.android.R;

/**
 * 标记当前引导页的圆点
 */
public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

	GuideActivity activity;

	public GuidePageChangeListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// It assumes the dots array has one dot per page position, so an index into it never runs
		// past its end.
		for (int i = 0; i < activity.dots.length; i++) {
			activity.dots[i].setImageResource(i == position ? R.drawable.guide_dot_selected : R.drawable.guide_dot);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
