/*
 * Handles taps on the four bid-increment options of the second upload screen. The tapped view's
 * Integer tag gives its index. That option is highlighted and its number is stored as
 * selectedPrice, and the other three go back to their normal look.
 */
package com.mitarel.android.activity;

import android.view.View;

import com.mitarel.android.R;

/**
 * 加价幅度选项(10/50/100/500)：所选的高亮并记为selectedPrice
 */
public class OnPriceOptionSelectedListener implements View.OnClickListener {

	UploadSecondActivity activity;

	/**
	 * Normal backgrounds by position: the left end, two middle pieces, then the right end, for
	 * indexes 0 to 3.
	 */
	static final int[] BACKGROUNDS = { R.drawable.frame_left_bg, R.drawable.frame_center_bg,
			R.drawable.frame_center_bg, R.drawable.frame_right_bg };

	public OnPriceOptionSelectedListener(UploadSecondActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Each option's tag must be an Integer from 0 to 3 that matches its place in priceOptions.
		int index = ((Integer) v.getTag()).intValue();
		for (int i = 0; i < 4; i++) {
			if (i == index) {
				activity.priceOptions[i].setBackgroundResource(R.drawable.frame_selected_bg);
				activity.priceOptions[i].setTextAppearance(activity, R.style.font_h13);
				// The option's own text is parsed. A label reading 50 gives 50.0, and text that is
				// not a number throws NumberFormatException.
				activity.selectedPrice = Double.valueOf(activity.priceOptions[i].getText().toString().trim());
			} else {
				activity.priceOptions[i].setBackgroundResource(BACKGROUNDS[i]);
				activity.priceOptions[i].setTextAppearance(activity, R.style.font_h14);
			}
		}
	}
}
