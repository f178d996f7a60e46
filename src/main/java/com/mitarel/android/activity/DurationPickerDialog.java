/*
 * A list picker of durations that converts the chosen entry to milliseconds and stores it, with
 * its text, on whichever upload screen opened it.
 */
package com.mitarel.android.activity;

import android.content.Context;

import com.mitarel.android.R;
import com.mitarel.android.dialog.ListPickerDialog;

import java.util.ArrayList;

/**
 * 选饭局持续时间，项为"N  分钟"，写入发布页(UploadActivity或UploadNewActivity)的持续时间
 */
public class DurationPickerDialog extends ListPickerDialog {

	SuperActivity owner;

	public DurationPickerDialog(Context context, SuperActivity owner, int theme, ArrayList items, boolean cancelOnOutside) {
		super(context, theme, items, cancelOnOutside);
		this.owner = owner;
	}

	@Override
	protected void onItemSelected(int index, String text) {
		// The number before the first space is read as minutes; for example, "30  分钟" becomes 30 ×
		// 60 × 1000 = 1800000 ms.
		long millis = Long.parseLong(text.split(" ")[0]) * 60 * 1000;
		if (owner instanceof UploadActivity) {
			((UploadActivity) owner).duration = millis;
			((UploadActivity) owner).lastTimeText.setText(text);
		} else {
			// Any owner that is not an UploadActivity is cast to UploadNewActivity.
			UploadNewActivity activity = (UploadNewActivity) owner;
			activity.durationMillis = millis;
			activity.lastTimeView.setText(text);
			activity.lastTimeView.setTextAppearance(activity, R.style.font_h13);
		}
	}
}
