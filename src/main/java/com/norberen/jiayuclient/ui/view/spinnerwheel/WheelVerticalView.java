/*
 * Rebuilds its five child rows from the adapter each time AbstractWheel calls showItems, with the
 * current item in the middle, and turns vertical drags into setCurrentItem calls. Each row height
 * of travel moves one item. mLastY advances only by the whole rows used, so the remainder carries
 * into the next move.
 */
package com.norberen.jiayuclient.ui.view.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.norberen.jiayuclient.ui.view.spinnerwheel.adapters.WheelViewAdapter;

/**
 * A vertical wheel: the current item in the middle of five rows, the others faded. Dragging
 * up or down by a row's height moves to the next or previous item.
 */
public class WheelVerticalView extends AbstractWheel {

    private static final int VISIBLE_ITEMS = 5;
    private float mLastY;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void showItems() {
        removeAllViews();
        WheelViewAdapter adapter = getViewAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        // i runs from -2 to 2, so the middle child is the current item. On a wheel that is not
        // cyclic, indices past either end get the adapter's empty item; for example, with current
        // item 0 the two top rows are empty items.
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = getCurrentItem() + i;
            if (isCyclic() && count > 0) {
                index = (index % count + count) % count;
            }
            View item = index >= 0 && index < count ? adapter.getItem(index, null, this) : adapter.getEmptyItem(null, this);
            item.setAlpha(i == 0 ? 1f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int rowHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
                if (rowHeight > 0 && Math.abs(event.getY() - mLastY) >= rowHeight) {
                    // Example: with rows 40px high, a 95px drag down gives 2 steps; mLastY moves
                    // by 80px and the current item drops by two. The 15px left over counts toward
                    // the next step.
                    int steps = (int) ((event.getY() - mLastY) / rowHeight);
                    mLastY += steps * rowHeight;
                    // Dragging down brings the earlier items into the middle.
                    setCurrentItem(getCurrentItem() - steps);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
