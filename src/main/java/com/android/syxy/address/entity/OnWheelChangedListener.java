package com.android.syxy.address.entity;

/**
 * Receives both the previous and the new current item index of a wheel.
 */
public interface OnWheelChangedListener {
    /**
     * Called when the current item of the wheel changes.
     * */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
