/*
 * Base of the app's list adapters: getView asks ViewHolder for a new or recycled row, calls the
 * subclass's convert with that row and the item at the position, and returns the row view. Counts,
 * items and ids come straight from the list given to the constructor.
 */
package com.norberen.jiayuclient.ui.adapter.commonadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List: one row layout, filled by convert through a ViewHolder that
 * finds each view once.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private final Context mContext;
    /**
     * Held by reference, not copied; after changing the list the caller must call
     * notifyDataSetChanged for the list to show it.
     */
    private final List<T> mDatas;
    private final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    public abstract void convert(ViewHolder helper, T item);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
