/*
 * Lists car brands from AutoBrandModel entries, each with an icon, a name and a letter header.
 * Rows are recycled through a ViewHolder kept in the row's tag. A row shows its header letter only
 * when its fletter differs from the entry before it, so the grouping is correct only when entries
 * with the same letter sit next to each other in the list.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.AutoBrandModel;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.List;

public class AutoBrandsListViewAdapter extends BaseAdapter {

    private Context mContext;

    private List<AutoBrandModel> mDataSet;

    private LayoutInflater mInflater;

    public AutoBrandsListViewAdapter(Context mContext, List<AutoBrandModel> dataSet) {
        this.mContext = mContext;
        this.mDataSet = dataSet;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never called for it.
        return mDataSet != null ? mDataSet.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_auto_brand, null);
            viewHolder = new AutoBrandsListViewAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AutoBrandsListViewAdapter.ViewHolder) convertView.getTag();
        }

        AutoBrandModel auto = mDataSet.get(position);

        // When the icon is empty, a request for null is still made on the recycled ImageView; this
        // replaces the image left by the previous row with the placeholder.
        if (!StringUtils.isEmpty(auto.icon)) {
            Glide.with(mContext).load(auto.icon).placeholder(R.drawable.ic_place_holder).into(viewHolder.ivIcon);
        } else {
            Glide.with(mContext).load((String) null).placeholder(R.drawable.ic_place_holder).into(viewHolder.ivIcon);
        }

        // The header is cleared first because a recycled row may still hold the letter of another
        // group.
        viewHolder.tvSymbol.setText("");

        // Show the letter header on the first brand of each letter group
        if (position == 0) {
            viewHolder.tvSymbol.setText(auto.fletter);
        } else if (position > 0 && !mDataSet.get(position).fletter.equals(mDataSet.get(position - 1).fletter)) {
            viewHolder.tvSymbol.setText(auto.fletter);
        }
        viewHolder.tvBrandName.setText(auto.name);

        return convertView;
    }

    public static class ViewHolder {
        private LayoutInflater mInflater;
        private TextView tvSymbol;
        private ImageView ivIcon;
        private TextView tvBrandName;

        public ViewHolder(View convertView) {
            tvSymbol = (TextView) convertView.findViewById(R.id.tvSymbol);
            ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            tvBrandName = (TextView) convertView.findViewById(R.id.tvBrandName);
        }
    }

}
