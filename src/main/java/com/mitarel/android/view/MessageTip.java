/*
 * Forwards both overloads straight to Toast.makeText, so callers still have to call show() on the
 * returned Toast.
 */
package com.mitarel.android.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息，用法同Toast
 */
public class MessageTip {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}
}
