/*
 * Lets the big picture screen react to a plain tap on the picture.
 */
package com.mitarel.android.callback;

/**
 * 大图页回调：单击(未拖动、未缩放)图片时调用，如关闭大图
 */
public interface PictureCallback {

	void onPictureClick();
}
