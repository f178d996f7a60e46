/*
 * Supplies the guide pager's pages, each built from a HashMap holding an image resource, a title
 * and a subtitle. Only the last page shows a start button, which opens the home page and closes
 * the guide.
 */
package com.mitarel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitarel.android.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 引导页的三页，最后一页的按钮进入首页
 */
public class GuidePagerAdapter extends PagerAdapter {

	Context context;
	GuideActivity activity;
	ArrayList pages;

	public GuidePagerAdapter(Context context, GuideActivity activity, ArrayList pages) {
		this.context = context;
		this.activity = activity;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is enough to match a view to
		// its object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each map must hold "guide_bg" as an Integer resource id, along with "title" and
		// "title_2" as Strings.
		HashMap page = (HashMap) pages.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.guide_item, container, false);
		((ImageView) view.findViewById(R.guide.guide_bg)).setImageResource((Integer) page.get("guide_bg"));
		((TextView) view.findViewById(R.guide.title)).setText((String) page.get("title"));
		((TextView) view.findViewById(R.guide.title_2)).setText((String) page.get("title_2"));
		View start = view.findViewById(R.guide.start_but);
		// Only the final position shows the start button; earlier pages hide it with GONE so it
		// takes no space.
		if (position == pages.size() - 1) {
			start.setVisibility(View.VISIBLE);
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, HomepageActivity.class));
					activity.finish();
				}
			});
		} else {
			start.setVisibility(View.GONE);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This removes the view added in instantiateItem, so that pages the pager drops do not
		// pile up in the container.
		container.removeView((View) object);
	}
}
