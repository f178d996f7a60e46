/*
 * Draws an on/off switch as a rounded track with a white knob. Each click flips the state and
 * requests a redraw.
 */
package com.mitarel.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点一下切换，开为橙色、滑块在右，关为灰色、滑块在左
 */
public class SlipButton extends View {

	boolean checked;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setCheck(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean performClick() {
		// The state flips before super.performClick, so any OnClickListener already sees the new
		// value.
		setCheck(!checked);
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The corner radius is half the height, so both track ends are semicircles. The knob sits
		// one radius in from the chosen end with radius r - 3, which leaves a 3 px rim.
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(checked ? 0xFFE8533A : 0xFFBBBBBB);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(checked ? w - r : r, r, r - 3, paint);
	}
}
