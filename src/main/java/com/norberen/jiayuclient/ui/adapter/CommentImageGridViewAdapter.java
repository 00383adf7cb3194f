/*
 * Grid adapter that shows SimplePhotoModel items as square, center-cropped images loaded by Glide,
 * all at one edge size fixed in the constructor. Cells are recycled through a ViewHolder. Each
 * bind prefers the model's thumbnail URL and falls back to its path, and a failed load shows a
 * placeholder.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.utils.DeviceUtil;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.List;

/**
 * 评论中相应的图片
 */
public class CommentImageGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<SimplePhotoModel> mDataSet;
    private LayoutInflater mInflater;
    /**
     * Square edge passed to Glide override for every cell.
     */
    private int mSize;

    public CommentImageGridViewAdapter(Context context, List<SimplePhotoModel> dataSet, int idiv) {
        mContext = context;
        mDataSet = dataSet;
        mInflater = LayoutInflater.from(context);
        // The edge is the first value of getScreenSize divided by idiv, e.g. 1080 / 6 = 180; an
        // idiv of 0 throws ArithmeticException.
        mSize = DeviceUtil.getScreenSize(context)[0] / idiv;
    }

    /**
     * Alternative constructor that takes the edge size directly instead of deriving it from the
     * screen.
     */
    public CommentImageGridViewAdapter(Context context, List<SimplePhotoModel> dataSet, int size, int x) {
        mContext = context;
        mDataSet = dataSet;
        mInflater = LayoutInflater.from(context);
        mSize = size;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.v_common_iv, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

         SimplePhotoModel model = mDataSet.get(position);
         // thumbnial takes priority; path is used only when thumbnial is empty.
         if (!StringUtils.isEmpty(model.thumbnial)) {
         Glide.with(mContext).load(model.thumbnial).error(R.drawable.ic_place_holder).override(mSize, mSize).centerCrop() .into(holder.ivImage);
         } else {
         Glide.with(mContext).load(model.path).error(R.drawable.ic_place_holder).override(mSize, mSize).centerCrop().into(holder.ivImage);
         }
        return convertView;
    }

    public static class ViewHolder {

        private ImageView ivImage;

        public ViewHolder(View v) {
            ivImage = (ImageView) v.findViewById(R.id.ivImage);
        }
    }

}
