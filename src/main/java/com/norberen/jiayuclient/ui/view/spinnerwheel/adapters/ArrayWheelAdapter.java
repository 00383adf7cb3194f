/*
 * Serves the array's elements as wheel items. The count is the array length and each text is the
 * element's toString, so a null element throws when it is shown.
 */
package com.norberen.jiayuclient.ui.view.spinnerwheel.adapters;

import android.content.Context;

/**
 * The items of an array, each shown as its toString.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] mItems;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return mItems[index].toString();
    }
}
