package com.android.syxy.address.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike WheelAdapter, which supplies strings, this adapter supplies whole views and reports data
 * changes through registered observers.
 */
public interface WheelViewAdapter {
    // Get items count
    /**
     * wheelview总条目数
     * */
    public int getItemsCount();

    // Get a View that displays the data at the specified position in the data
    // set
    /**
     * 生成对应的视图
     *  item为中间的条目
     *  emptyitem为其他条目
     * */
    public View getItem(int index, View convertView, ViewGroup parent);
    public View getEmptyItem(View convertView, ViewGroup parent);

    // Register an observer that is called when changes happen to the data used
    // by this adapter.
    /**
     * 注册数据观察者
     * */
    public void registerDataSetObserver(DataSetObserver observer);

    // Unregister an observer that has previously been registered with this
    // adapter.
    /**
     * 注销数据观察者
     * */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
