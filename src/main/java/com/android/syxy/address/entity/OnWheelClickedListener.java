/*
 * Callback a wheel view invokes with the index of a tapped item.
 */
package com.android.syxy.address.entity;

public interface OnWheelClickedListener {
    // Item clicked
	/**
	 * 在wheelview上设置，滚轮点击用
	 * */
    void onItemClicked(WheelView wheel, int itemIndex);
}
