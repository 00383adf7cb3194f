/*
 * Caches the views of one inflated list row so each id is looked up with findViewById once per
 * row. get either inflates a new row, which tags itself with its holder, or takes the holder back
 * from a recycled row's tag, and records the position being bound. The setters find a view by id
 * through the cache, cast it to the widget type they need and set one property; image setters load
 * URLs through Glide into an ImageView.
 */
package com.norberen.jiayuclient.ui.adapter.commonadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.utils.CircleTransform;

/**
 * The views of one row, found once and kept in the row's tag; the position is that of the
 * row's current item.
 */
public class ViewHolder {

    private final Context mContext;
    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<>();
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mContext = context;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the ListView hands the row back as
        // convertView.
        mConvertView.setTag(this);
    }

    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A non-null convertView is taken to be a row this class inflated: its tag is cast without
        // a check, and layoutId plays no part in that branch.
        ViewHolder holder = convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
        // Set on every bind, since a recycled holder would otherwise keep the position of the row
        // it showed before.
        holder.mPosition = position;
        return holder;
    }

    View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        // A null result is stored but reads back as a miss, so an id absent from the row is
        // searched again on every call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    /**
     * The typed setters cast the view, so the id must name a view of that type in the row or a
     * ClassCastException follows.
     */
    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
    }

    public void setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    public void setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
    }

    public void setRating(int viewId, float rating) {
        ((RatingBar) getView(viewId)).setRating(rating);
    }

    public void setWidth(int viewId, int width) {
        View view = getView(viewId);
        // Changes the existing layout params in place; requestLayout makes the parent measure the
        // view again with the new width.
        view.getLayoutParams().width = width;
        view.requestLayout();
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void setImageByUrl(int viewId, String url) {
        Glide.with(mContext).load(url).centerCrop().into((ImageView) getView(viewId));
    }

    /**
     * Decodes the image at size x size pixels; a size of 0 or less (a view not laid out yet)
     * leaves the size to the view.
     */
    public void setImageByUrl(int viewId, String url, int size) {
        DrawableRequestBuilder<String> request = Glide.with(mContext).load(url).centerCrop();
        if (size > 0) {
            request.override(size, size);
        }
        request.into((ImageView) getView(viewId));
    }

    public void setImageByUrlToRound(int viewId, String url) {
        // The image is drawn through CircleTransform, without the centre crop the other URL
        // setters apply.
        Glide.with(mContext).load(url).transform(new CircleTransform(mContext)).into((ImageView) getView(viewId));
    }
}
