/*
 * Supplies a ListView to PullToRefreshBase and shows the pull as a header TextView and a footer
 * TextView, each with zero height; showPull sets their height and label. The readiness checks test
 * whether the list is scrolled fully to its top or bottom, padding included, so the base class
 * starts a pull only there.
 */
package com.norberen.jiayuclient.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The pull shows in a header row and a footer row of the ListView, so the list's first item
 * is at position 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView mHeader;
    private TextView mFooter;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The layout's id and visibility belong to this view.
        listView.setId(android.R.id.list);
        listView.setVisibility(VISIBLE);
        mHeader = createRow(context);
        mFooter = createRow(context);
        // The rows are added with isSelectable false and no data, so they are not clickable items,
        // but they still count in getCount and in positions.
        listView.addHeaderView(mHeader, null, false);
        listView.addFooterView(mFooter, null, false);
        return listView;
    }

    private static TextView createRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        // Zero height keeps both rows hidden until a pull grows them.
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        return row;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // Position 0 is the header row, so this is true when the header is the first visible child
        // and its top is not above the top padding. With no children it is true.
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // getCount includes the footer, so the last visible position must reach the footer and the
        // last child's bottom must sit inside the bottom padding. With no children, last is null
        // and only the position test applies.
        return listView.getLastVisiblePosition() >= listView.getCount() - 1
                && (last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }

    @Override
    protected void showPull(boolean fromStart, int height, int labelRes) {
        TextView row = fromStart ? mHeader : mFooter;
        row.setText(labelRes);
        // The row keeps its LayoutParams object, so changing its height and requesting layout
        // resizes the row in place.
        row.getLayoutParams().height = height;
        row.requestLayout();
        if (!fromStart && height > 0) {
            // Keeps the growing footer in view.
            getRefreshableView().setSelection(getRefreshableView().getCount() - 1);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
