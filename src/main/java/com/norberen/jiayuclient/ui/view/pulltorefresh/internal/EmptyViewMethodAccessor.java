package com.norberen.jiayuclient.ui.view.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor
{
    /**
     * Calls upon the Adapter View to update it's internal state,
     * just like calling {@link AdapterView#setEmptyView(View)}.
     *
     * @param emptyView - The Empty View to Set.
     */
    public void setEmptyViewInternal(View emptyView);

    /**
     * Calls upon the PullToRefreshBase to set the Empty View as well.
     * <p/>
     * In some cases we want to also set the mRefreshableView's empty view.
     * However in normal operation we want to get PullToRefreshBase to manage
     * showing and handling the empty view for us.
     * <p/>
     * This call calls {@link PullToRefreshBase#setEmptyView(View)}
     *
     * @param emptyView - The Empty View to Set.
     */
    public void setEmptyView(View emptyView);
}
