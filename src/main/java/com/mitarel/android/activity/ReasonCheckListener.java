/*
 * Records the chosen complaint reason on the state submit screen. The reason_2 button maps to 2
 * and every other button to 1, and the reason text field shows only for 2.
 */
package com.mitarel.android.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.mitarel.android.R;

/**
 * 申述原因：原因2时需填写理由
 */
public class ReasonCheckListener implements RadioGroup.OnCheckedChangeListener {

	StateSubmitActivity activity;

	public ReasonCheckListener(StateSubmitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		activity.reasonType = checkedId == R.state.reason_2 ? 2 : 1;
		activity.reasonEdit.setVisibility(activity.reasonType == 2 ? View.VISIBLE : View.GONE);
	}
}
