/*
 * Serves each wheel item as a single-line, centred, ellipsized TextView whose text comes from the
 * subclass's getItemText. The colour and size set on the adapter apply to views built or reused
 * after the change.
 */
package com.aldetec.gps.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以 TextView 显示每一项的 wheel adapter 基类
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** 默认文字颜色 */
    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    /** 默认文字大小 (sp) */
    public static final int DEFAULT_TEXT_SIZE = 24;

    protected Context context;

    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * 第 index 项的文字
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indices give null, and WheelView skips null items.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A reused TextView keeps its object; anything else is replaced by a new TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        CharSequence text = getItemText(index);
        // A null text becomes an empty string, so the item still keeps its row.
        view.setText(null == text ? "" : text);
        configureTextView(view);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Always null.
        return null;
    }

    /**
     * 设置文字的样式，子类可以覆盖
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        // The single-argument setTextSize takes sp units.
        view.setTextSize(textSize);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setLines(1);
    }

    // the items of these adapters are fixed once built: there is no change to observe
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
