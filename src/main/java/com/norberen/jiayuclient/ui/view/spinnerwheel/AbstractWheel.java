package com.norberen.jiayuclient.ui.view.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norberen.jiayuclient.ui.view.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the adapter's items with one current item. A cyclic wheel runs on from the last
 * item to the first and back; otherwise it stops at the ends.
 */
public abstract class AbstractWheel extends LinearLayout {

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem;
    private boolean mCyclic;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the items around the current one again.
     */
    protected abstract void showItems();

    protected WheelViewAdapter getViewAdapter() {
        return mViewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mViewAdapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        showItems();
    }

    protected boolean isCyclic() {
        return mCyclic;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        showItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Makes the item current and tells the changing listeners the old and new indices. On a
     * cyclic wheel any index wraps round; on another one an index outside the items is ignored.
     */
    public void setCurrentItem(int index) {
        int count = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
        if (mCyclic && count > 0) {
            index = (index % count + count) % count;
        }
        if (index < 0 || index >= count || index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        showItems();
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }
}
