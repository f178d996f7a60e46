/*
 * A plain TextView subclass with only the XML inflation constructor. It adds no behaviour of its
 * own.
 */
package com.mitarel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 消息正文，高度由NewsDetailActivity按内容量出
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
