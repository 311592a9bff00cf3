package com.custom;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells its listener whether it stands at the left end, the right end
 * or between them after each scroll.
 */
public class MyScrollView extends HorizontalScrollView {
	private ScrollViewListener scrollViewListener;

	public interface ScrollViewListener {
		public void onScrollStart();

		public void onScrollEnd();

		public void onScrollCenter();
	}

	public MyScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener == null || getChildCount() == 0) {
			return;
		}
		if (l <= 0) {
			scrollViewListener.onScrollStart();
		} else if (l + getWidth() >= getChildAt(0).getWidth()) {
			scrollViewListener.onScrollEnd();
		} else {
			scrollViewListener.onScrollCenter();
		}
	}
}
