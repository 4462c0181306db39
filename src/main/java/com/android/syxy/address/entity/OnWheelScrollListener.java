package com.android.syxy.address.entity;

/**
 * Paired callbacks marking the start and end of wheel scrolling.
 */
public interface OnWheelScrollListener {
    // Scrolling started
	void onScrollingStarted(WheelView wheel);

	// Scrolling ended
	void onScrollingFinished(WheelView wheel);
}
