package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagePickingGridViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This starting list is replaced by the constructor argument.
     */
    private List<SimplePhotoModel> mDataSet = new ArrayList<SimplePhotoModel>();
    private OnItemClickListener mListener;
    private int mSize;

    public interface OnItemClickListener {
        void onNormalItemClick(SimplePhotoModel model, int currentPosition);

        void onAddItemClick();
    }

    public static class ViewHolder {

        private ImageView ivImage;

        public ViewHolder(Context ctx) {
            this.ivImage = new ImageView(ctx);
        }
    }

    /**
     * The listener may be null; taps are then ignored.
     */
    public ImagePickingGridViewAdapter(Context ctx, List<SimplePhotoModel> mDataSet, OnItemClickListener listener, int count) {

        this.mDataSet = mDataSet;
        this.mContext = ctx;
        this.mListener = listener;
        this.mSize = DeviceUtil.getQuoterWithOfScreen(ctx);
    }

    @Override
    public int getCount() {
        // 3 photos give 4 cells, with positions 0 to 2 as photos and 3 as the add tile; exactly 8
        // photos give 8 cells and no add tile.
        return mDataSet.size() == 8 ? mDataSet.size() : mDataSet.size() + 1;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // a fresh view is built for every item; recycled views are not reused
        ViewHolder holder = new ViewHolder(mContext);
        // This matches getCount: the last position is the add tile only when getCount added one.
        if (position == getCount() - 1 && mDataSet.size() != 8) {
            Glide.with(this.mContext)
                    .load(R.drawable.ic_add_photo)
                    .override(mSize, mSize)
                    .into(holder.ivImage);

            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAddItemClick();
                    }
                }
            });
        } else {
            final SimplePhotoModel model = mDataSet.get(position);
            // path must not be null; its prefix decides whether the image is fetched over the
            // network or read from local storage.
            if (model.path.startsWith("http://") || model.path.startsWith("https://")) {
                // A remote thumbnail, when set, is loaded in place of the full image.
                if (model.thumbnial != null) {
                    Glide.with(this.mContext)
                            .load(model.thumbnial)
                            .placeholder(R.drawable.ic_place_holder)
                            .centerCrop()
                            .override(mSize, mSize)
                            .into(holder.ivImage);
                } else {
                    Glide.with(this.mContext)
                            .load(model.path)
                            .placeholder(R.drawable.ic_place_holder)
                            .centerCrop()
                            .override(mSize, mSize)
                            .into(holder.ivImage);
                }
            } else {
                if (model.thumbnial != null) {
                    Glide.with(this.mContext)
                            .load(Uri.parse("file://" + model.thumbnial))
                            .placeholder(R.drawable.ic_place_holder)
                            .centerCrop()
                            .override(mSize, mSize)
                            .into(holder.ivImage);
                } else {
                    Glide.with(this.mContext)
                            .load(Uri.parse("file://" + model.path))
                            .placeholder(R.drawable.ic_place_holder)
                            .centerCrop()
                            .override(mSize, mSize)
                            .into(holder.ivImage);
                }
            }

            // position is final and captured here, so the listener reports the index of this cell
            // together with its model.
            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onNormalItemClick(model, position);
                    }
                }
            });
        }

        return holder.ivImage;
    }
}
