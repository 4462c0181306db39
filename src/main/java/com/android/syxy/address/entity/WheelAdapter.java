package com.android.syxy.address.entity;

/**
 * String-only adapter: each item is text, not a view, unlike WheelViewAdapter.
 */
public interface WheelAdapter {
	/** Gets items count */
	/**
	 * wheel item总条目数
	 * */
	int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text
	 */
	/**
	 * 滚轮初始化数据时，生成对应的字符数据
	 * */
	String getItem(int index);
	
	/**
	 * Gets maximum item length.
	 * 
	 * @return the maximum item length
	 */
	int getMaximumLength();
}
