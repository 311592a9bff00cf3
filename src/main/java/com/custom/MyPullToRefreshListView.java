/*
 * Tracks a vertical pull in onTouchEvent. A touch that starts while the first row is visible
 * records its Y, and a release more than PULL_DISTANCE lower starts a refresh, shows the header
 * text and calls the listener once. isRefreshing blocks further refreshes until the owner calls
 * onRefreshComplete.
 */
package com.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that calls its OnRefreshListener when it is pulled down from its top and released.
 * A header shows while refreshing, until onRefreshComplete.
 */
public class MyPullToRefreshListView extends ListView {
	/**
	 * Compared with raw MotionEvent coordinates, so it is in pixels.
	 */
	private static final int PULL_DISTANCE = 100;
	private OnRefreshListener onRefreshListener;
	private TextView tvRefresh;
	/**
	 * -1 means no pull is under way.
	 */
	private float startY = -1;
	private boolean isRefreshing = false;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header row stays; only its text is hidden, so the row shrinks to nothing.
		LinearLayout llHeader = new LinearLayout(context);
		tvRefresh = new TextView(context);
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0, 20, 0, 20);
		tvRefresh.setText("Refreshing...");
		tvRefresh.setVisibility(View.GONE);
		llHeader.addView(tvRefresh, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Added as not selectable, so tapping the header does not count as an item click.
		addHeaderView(llHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		tvRefresh.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Example: down at y=40 with row 0 visible, then up at y=150, gives 110 > 100 and a
			// refresh; up at y=130 gives 90 and nothing happens.
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && !isRefreshing && getFirstVisiblePosition() == 0
					&& event.getY() - startY > PULL_DISTANCE) {
				isRefreshing = true;
				tvRefresh.setVisibility(View.VISIBLE);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			startY = -1;
			break;
		}
		// Every event still reaches ListView, so scrolling and clicks keep working during a pull.
		return super.onTouchEvent(event);
	}
}
