package com.garbenia.games.android.view;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when the bottom of its content is reached.
 */
public class InteractiveScrollView extends ScrollView {

	public interface OnBottomReachedListener {
		void onBottomReached();
	}

	private OnBottomReachedListener listener;

	public InteractiveScrollView(Context context) {
		super(context);
	}

	public void setOnBottomReachedListener(OnBottomReachedListener listener) {
		this.listener = listener;
	}

	/**
	 * True when the last child's bottom edge is within the visible area.
	 */
	public boolean isBottomReached() {
		if (getChildCount() == 0)
			return true;
		View child = getChildAt(getChildCount() - 1);
		return child.getBottom() - (getHeight() + getScrollY()) <= 0;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null && isBottomReached())
			listener.onBottomReached();
	}
}
