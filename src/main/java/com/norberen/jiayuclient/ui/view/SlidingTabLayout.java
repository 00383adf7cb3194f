/*
 * Builds one tab per page of a ViewPager's adapter inside a horizontally scrolling strip and keeps
 * the strip, an indicator line and the selected tab in step with the pager. setCustomTabView must
 * be called before setViewPager, which inflates the tabs with that layout and registers a
 * page-change listener. While the pager scrolls, TabStrip.moveTo stores the page and fraction,
 * scrolls that tab toward the centre and redraws; onDraw then paints the line between the current
 * tab and the next.
 */
package com.norberen.jiayuclient.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager, one per page titled by the adapter's getPageTitle; a tap
 * selects the page, and a line under the tabs follows the pager. The current tab is selected
 * (setSelected), so its layout can style it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabStrip;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs are narrower than the view.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The indicator's colour; with several colours, tab i uses colour i modulo their number.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.mColors = colors;
        mTabStrip.invalidate();
    }

    /**
     * The layout of each tab and the TextView in it that shows the page title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Clears the tabs of an earlier call before building new ones.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
            ((TextView) tab.findViewById(mTabViewTextViewId)).setText(adapter.getPageTitle(i));
            // A final copy of i, since the loop variable itself cannot be captured by the
            // listener.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.moveTo(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Places the indicator and selection for the page already shown, since the listener reacts
        // only to later changes.
        mTabStrip.moveTo(viewPager.getCurrentItem(), 0);
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // Exactly one tab is selected when position is in range; any other value leaves none
            // selected.
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mThickness;
        /**
         * Opaque black until setSelectedIndicatorColors is called.
         */
        private int[] mColors = {0xff000000};
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            // Two density-independent pixels: on a screen of density 3 the line is 6 pixels thick.
            mThickness = (int) (2 * getResources().getDisplayMetrics().density);
        }

        void moveTo(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            View tab = getChildAt(position);
            if (tab != null) {
                // Centres the current tab shifted by the scrolled fraction of its width: tab left
                // 300, width 200, offset 0.5 and view width 600 give 300 + 100 - 200 = 200.
                smoothScrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (SlidingTabLayout.this.getWidth() - tab.getWidth()) / 2, 0);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(mPosition);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            // Between pages both edges slide toward the next tab's: offset 0.25, a tab from 0 to
            // 100 and the next from 100 to 250 give a line from 25 to 137.5.
            if (next != null && mOffset > 0) {
                left += mOffset * (next.getLeft() - left);
                right += mOffset * (next.getRight() - right);
            }
            mPaint.setColor(mColors[mPosition % mColors.length]);
            // The line is mThickness tall and sits on the strip's bottom edge.
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
