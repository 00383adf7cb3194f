/*
 * Maps wheel index i to the number min + i, so the wheel covers min to max inclusive.
 */
package com.norberen.jiayuclient.ui.view.spinnerwheel.adapters;

import android.content.Context;

/**
 * The numbers from min to max, each shown with the format (plain when null).
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int mMinValue;
    private final int mMaxValue;
    private final String mFormat;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: min 1 and max 12 give 12 items.
        return mMaxValue - mMinValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Example: min 0 with the format "%02d" shows index 5 as "05".
        int value = mMinValue + index;
        return mFormat != null ? String.format(mFormat, value) : String.valueOf(value);
    }
}
