/*
 * Makes a span of the news text open the dialer with the activity's contactPhone filled in.
 * ACTION_DIAL only shows the number; it does not place the call.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 点击对方联系方式拨号
 */
public class ContactClickSpan extends ClickableSpan {

	NewsDetailActivity activity;

	public ContactClickSpan(NewsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.contactPhone)));
	}
}
