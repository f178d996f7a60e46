/*
 * Handles taps on the four dinner-type icons and restyles all four so that only the tapped one
 * looks selected.
 */
package com.mitarel.android.activity;

import android.view.View;

import com.mitarel.android.R;

/**
 * 选择饭局类型：所选的显示彩色图标、底色和下划线，其余变灰
 */
public class DinnerStyleClickListener implements View.OnClickListener {

	UploadNewActivity activity;

	public DinnerStyleClickListener(UploadNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Each icon's tag must be an Integer index from 0 to 3; a missing tag makes the unboxing
		// throw.
		activity.occasionIndex = ((Integer) v.getTag()).intValue();
		// The fixed count of 4 requires every style array on the activity to hold at least four
		// entries.
		for (int i = 0; i < 4; i++) {
			boolean selected = i == activity.occasionIndex;
			activity.styleImages[i].setBackgroundResource(selected ? activity.styleBackgrounds[i] : R.drawable.dinner_style_0_bg);
			activity.styleImages[i].setImageResource(selected ? activity.styleIconsSelected[i] : activity.styleIconsGray[i]);
			activity.styleLines[i].setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
