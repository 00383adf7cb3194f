/*
 * Shows a grid of local photos, one CheckableImageView each, and tracks which photos the user has
 * ticked. Check changes flow from each view's listener into updateCheckList, which edits
 * mSelectedFiles, and getSelection hands that same list to callers. When a cell is built,
 * isChecked consults the selection, so a photo keeps its tick when its cell is recreated after
 * scrolling.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.ui.view.CheckableImageView;
import com.norberen.jiayuclient.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageGridViewAdapter extends BaseAdapter{

    private Context mContext;
    private List<SimplePhotoModel> mSelectedFiles = new ArrayList<>();
    private List<SimplePhotoModel> mDataSet;
    private int mImageViewSize;

    public static class ViewHolder{

        private CheckableImageView ivImage;

        /**
         * The holder creates its image view directly instead of finding it in an inflated layout,
         * and getView returns that view as the cell.
         */
        public ViewHolder(Context ctx){
            ivImage = new CheckableImageView(ctx);
        }
    }

    public ImageGridViewAdapter(Context ctx,List<SimplePhotoModel> dataSet){
        this.mContext = ctx;
        this.mDataSet = dataSet;
        // One size from DeviceUtil serves as both width and height, so every thumbnail is decoded
        // as a square.
        mImageViewSize = DeviceUtil.getQuoterWithOfScreen(ctx);
    }

    public List<SimplePhotoModel> getSelection(){
        // Returns the live list rather than a copy, so later ticks change what the caller holds.
        return this.mSelectedFiles;
    }

    @Override
    public int getCount() {
        return this.mDataSet != null?this.mDataSet.size():0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // a fresh view is built for every item; recycled views are not reused
        ViewHolder holder = new ViewHolder(this.mContext);

        final SimplePhotoModel model = this.mDataSet.get(position);
        holder.ivImage.setImageResource(R.drawable.ic_place_holder);
        // Only the checked state needs setting, because each cell starts as a new, unchecked view.
        if(isChecked(model)){
            holder.ivImage.setCheckedWithoutNotify(true);
        }
        Glide.with(this.mContext)
                .load(Uri.parse("file://" + model.path))
                .override(mImageViewSize, mImageViewSize)
                .centerCrop()
                .into(holder.ivImage);

        holder.ivImage.setOnCheckedChangeListener(new CheckableImageView.OnCheckedChangeListener() {
            @Override
            public void onChange(boolean checked) {

                updateCheckList(model, checked);
            }
        });

        return holder.ivImage;
    }

    private boolean isChecked(SimplePhotoModel model) {

        // indexOf compares with equals, so membership follows SimplePhotoModel's equals.
        return this.mSelectedFiles.indexOf(model) != -1;
    }

    /**
     * Adding is skipped when the photo is already present and removing when it is absent, so
     * repeated events leave at most one entry per photo.
     */
    private void updateCheckList(SimplePhotoModel photoModel,boolean checked){
        if(checked){
            if(this.mSelectedFiles.indexOf(photoModel) == -1){
                this.mSelectedFiles.add(photoModel);
            }
        }else{
            if(this.mSelectedFiles.indexOf(photoModel) != -1){
                this.mSelectedFiles.remove(photoModel);
            }
        }
    }
}
