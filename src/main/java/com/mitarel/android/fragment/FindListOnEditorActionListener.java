/*
 * Maps the keyboard's search action onto the fragment's search-button click handler, so both paths
 * run the same search code; other actions return false and keep their default handling.
 */
package com.mitarel.android.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 键盘上的搜索键同搜索按钮
 */
public class FindListOnEditorActionListener implements TextView.OnEditorActionListener {

	FindListFragment fragment;

	public FindListOnEditorActionListener(FindListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			fragment.onClick(fragment.searchButton);
			return true;
		}
		return false;
	}
}
