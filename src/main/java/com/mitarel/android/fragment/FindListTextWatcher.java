/*
 * Recolours the fragment's search button after each edit; only afterTextChanged does any work.
 */
package com.mitarel.android.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.mitarel.android.R;

/**
 * 有搜索内容时搜索按钮显示为醒目色
 */
public class FindListTextWatcher implements TextWatcher {

	FindListFragment fragment;

	public FindListTextWatcher(FindListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimming means whitespace-only input keeps the hint colour, e.g. "  " has length 0 after
		// trim.
		fragment.searchButton.setTextColor(fragment.getResources().getColor(
				s.toString().trim().length() > 0 ? R.color.title_bg : R.color.text_hint));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
