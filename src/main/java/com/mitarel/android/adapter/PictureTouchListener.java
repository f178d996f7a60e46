/*
 * Turns touches on a big picture into matrix changes kept on the adapter, so gesture state lasts
 * between events. Each move rebuilds drawMatrix from savedMatrix, the snapshot taken at the
 * gesture's start, so movements never compound. Returning true consumes the whole event stream, so
 * later events keep coming.
 */
package com.mitarel.android.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 大图触摸：单指拖动，双指缩放，都作用在图片矩阵上；单击告诉回调
 */
public class PictureTouchListener implements View.OnTouchListener {

	static final int NONE = 0, DRAG = 1, ZOOM = 2;
	static final float MIN_DISTANCE = 10f;
	BigPictureAdapter a;

	public PictureTouchListener(BigPictureAdapter adapter) {
		this.a = adapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Starts from the matrix on screen, which may already hold the loaded picture's fit.
			a.drawMatrix.set(view.getImageMatrix());
			a.savedMatrix.set(a.drawMatrix);
			a.startPoint.set(event.getX(), event.getY());
			a.touchStartX = event.getX();
			a.touchStartY = event.getY();
			a.touchMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			a.touchDistance = distance(event);
			// Fingers 10 px apart or closer are ignored, which keeps a near-zero divisor out of
			// the scale ratio.
			if (a.touchDistance > MIN_DISTANCE) {
				a.savedMatrix.set(a.drawMatrix);
				a.midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				a.touchMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (a.touchMode == DRAG) {
				a.drawMatrix.set(a.savedMatrix);
				a.drawMatrix.postTranslate(event.getX() - a.startPoint.x, event.getY() - a.startPoint.y);
			} else if (a.touchMode == ZOOM && distance(event) > MIN_DISTANCE) {
				float s = distance(event) / a.touchDistance;
				a.drawMatrix.set(a.savedMatrix);
				a.drawMatrix.postScale(s, s, a.midPoint.x, a.midPoint.y);
			}
			break;
		case MotionEvent.ACTION_UP:
			// 单击：没有缩放，移动不超过MIN_DISTANCE
			if (a.touchMode == DRAG && a.callback != null && Math.abs(event.getX() - a.touchStartX) < MIN_DISTANCE
					&& Math.abs(event.getY() - a.touchStartY) < MIN_DISTANCE) {
				a.callback.onPictureClick();
			}
			a.touchMode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the gesture, so the remaining finger does not drag
			// until a new press.
			a.touchMode = NONE;
			break;
		}
		view.setImageMatrix(a.drawMatrix);
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
