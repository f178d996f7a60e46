/*
 * Stacks a hidden header text above a ListView and turns a downward drag that starts while the
 * list is at its top into a refresh request. onInterceptTouchEvent records the start point and
 * takes over the gesture once the finger moves more than 10 px down. onTouchEvent then updates the
 * header and, on release past the threshold, calls setRefreshing, which notifies the listener. The
 * listener's owner must call onRefreshComplete to hide the header and allow the next pull.
 */
package com.mitarel.android.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表：列表在顶部时向下拉过一定距离后松开即刷新。
 * 内部ListView的id为@android:id/list，可供ListFragment使用。
 */
public class PullToRefreshListView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshListView refreshView);
	}

	private final ListView listView;
	private final TextView headerText;
	private OnRefreshListener refreshListener;
	/**
	 * This is the Y of the ACTION_DOWN that may start a pull, or -1 when the gesture is not
	 * eligible. Both touch handlers treat a negative value as no pull in progress.
	 */
	private float downY = -1;
	private boolean refreshing;
	private final int threshold;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The pull distance needed to refresh is 60 dp, for example 120 px at density 2.0.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, 20, 0, 20);
		headerText.setVisibility(GONE);
		addView(headerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView = new ListView(context);
		listView.setId(android.R.id.list);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getRefreshableView() {
		return listView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	// 进入刷新状态并通知监听者
	public void setRefreshing() {
		refreshing = true;
		headerText.setText("正在刷新…");
		headerText.setVisibility(VISIBLE);
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	/**
	 * Until this runs, refreshing stays true, and every ACTION_DOWN resets downY to -1, so no new
	 * pull can start.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		headerText.setVisibility(GONE);
	}

	private boolean atTop() {
		// An empty list counts as at the top. So does a list whose first item is visible and not
		// scrolled above the top edge.
		return listView.getCount() == 0 || (listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = atTop() && !refreshing ? event.getY() : -1;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && downY >= 0) {
			// The 10 px slop leaves taps and small jitters to the list.
			return event.getY() - downY > 10;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (downY < 0) {
			return false;
		}
		float distance = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// An upward drag hides the header again. The label switches once the distance passes
			// the threshold, so the user knows a release will refresh.
			headerText.setVisibility(distance > 0 ? VISIBLE : GONE);
			headerText.setText(distance > threshold ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
			// The pull ends here whatever the distance, so the next gesture must begin with a
			// fresh ACTION_DOWN at the top.
			downY = -1;
			if (distance > threshold) {
				setRefreshing();
			} else {
				headerText.setVisibility(GONE);
			}
			return true;
		default:
			return true;
		}
	}
}
