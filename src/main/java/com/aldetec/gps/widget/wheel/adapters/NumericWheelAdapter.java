/*
 * Shows the integers from minValue to maxValue inclusive, one per item, with index 0 showing
 * minValue.
 */
package com.aldetec.gps.widget.wheel.adapters;

import android.content.Context;

/**
 * 显示 [minValue, maxValue] 之间整数的 wheel adapter
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // For 1 to 12 this is 12; when maxValue is below minValue the count is 0.
        return Math.max(0, maxValue - minValue + 1);
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }
}
