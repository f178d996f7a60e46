/*
 * Builds a dialog in code with a progress spinner and a message beside it, and the message can be
 * changed with setMessage while the dialog is shown.
 */
package com.mitarel.android.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	TextView messageText;

	public LoadingDialog(Context context) {
		this(context, "加载中…");
	}

	public LoadingDialog(Context context, String message) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		messageText = new TextView(context);
		messageText.setText(message);
		messageText.setPadding(20, 0, 0, 0);
		layout.addView(messageText);
		setContentView(layout);
		// A touch outside the dialog does not dismiss it. The back key keeps the Dialog default.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}
}
