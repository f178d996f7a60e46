/*
 * A list picker that stores the chosen position as the number of friends allowed and shows a
 * matching label on the new-upload screen.
 */
package com.mitarel.android.activity;

import android.content.Context;

import com.mitarel.android.R;
import com.mitarel.android.dialog.ListPickerDialog;

import java.util.ArrayList;

/**
 * 选可携带的好友人数：0 为仅限本人，k 显示为"k位好友"
 */
public class FriendCountPickerDialog extends ListPickerDialog {

	UploadNewActivity activity;

	public FriendCountPickerDialog(Context context, UploadNewActivity activity, int theme, ArrayList items, boolean cancelOnOutside) {
		super(context, theme, items, cancelOnOutside);
		this.activity = activity;
	}

	@Override
	protected void onItemSelected(int index, String text) {
		// The position itself is the count, so the list must run from 0 upward in steps of one.
		activity.personCount = index;
		// Position 0 shows its own item text, and any other position shows a built label; for
		// example, 3 shows "3位好友".
		activity.friendTogetherView.setText(index == 0 ? text : index + "位好友");
		activity.friendTogetherView.setTextAppearance(activity, R.style.font_h13);
	}
}
