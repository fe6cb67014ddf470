package com.aldetec.gps.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for wheel adapters
 */
public interface WheelViewAdapter {

    /**
     * 设置数据观察者
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消数据观察者
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * 获取项目数
     */
    int getItemsCount();

    /**
     * 获取wheel view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取空项目的wheel view
     */
    View getEmptyItem(View convertView, ViewGroup parent);
}
