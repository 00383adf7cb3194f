package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import uk.co.senab.photoview.PhotoView;

import java.util.List;

public class ImagePreviewAdapter extends PagerAdapter{

    private Context mContex;
    private List<SimplePhotoModel> mDataSet;

    public ImagePreviewAdapter(Context ctx,List<SimplePhotoModel> dataset){
        this.mContex = ctx;
        this.mDataSet = dataset;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mDataSet != null?mDataSet.size():0;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        SimplePhotoModel model = mDataSet.get(position);
        PhotoView photoView = new PhotoView(mContex);
        // Each page fills the pager in both dimensions.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoView.setLayoutParams(lp);
        // CENTER_INSIDE shrinks a large image to fit inside the page and centers a smaller one at
        // its own size.
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        if(model.path.startsWith("http://")||model.path.startsWith("https://")){

            Glide.with(mContex)
                    .load(model.path)
                    .into(photoView);
        }else{
            Glide.with(mContex)
                    .load(Uri.parse("file://"+model.path))
                    .into(photoView);
        }

        // The pager expects the page view to be in the container before instantiateItem returns.
        collection.addView(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
