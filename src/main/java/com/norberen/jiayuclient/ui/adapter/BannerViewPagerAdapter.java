/*
 * Supplies banner pages to a ViewPager, where each page is an ImageView created on demand and
 * filled by Glide from the banner's image url. Tapping a page with a non-empty dir_url opens
 * WebActivity at that address, with the current member session id appended as a query parameter.
 * Each page object is the view itself, so destroyItem removes it directly and isViewFromObject
 * compares the two by identity.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.BannerModel;
import com.norberen.jiayuclient.ui.activity.WebActivity;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.List;

public class BannerViewPagerAdapter extends PagerAdapter {

    private List<BannerModel> mData;

    private Context mContext;

    public BannerViewPagerAdapter(Context context, List<BannerModel> data) {
        mData = data;
        mContext = context;

    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never reached for it.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        BannerModel bannerModel = mData.get(position);

        ImageView imageView = new ImageView(mContext);
        // The image fills the whole page in both directions.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        Glide.with(mContext).load(bannerModel.url).placeholder(R.drawable.ic_place_holder).centerCrop().into(imageView);

        // The view has to be added to the container before it is returned, or the pager has
        // nothing to show for this position.
        collection.addView(imageView);

        // dir_url is captured for the click handler; when it is empty, a tap does nothing.
        final String url = bannerModel.dir_url;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(url)) {

                    String open_url = "";
                    // The separator depends on whether a query already exists: "a?x=1" becomes
                    // "a?x=1&p=id" and "a" becomes "a?p=id", where p is the banner_param string.
                    if (url.contains("?")) {
                        // The session id is read from UserController at tap time, so it reflects
                        // the user who is logged in when the banner is clicked.
                        open_url = url + "&" + mContext.getString(R.string.banner_param) + "=" + UserController.getInstance().getUserInfo(mContext).member_session_id;
                    } else {
                        open_url = url + "?" + mContext.getString(R.string.banner_param) + "=" + UserController.getInstance().getUserInfo(mContext).member_session_id;
                    }

                    Intent browserIntent = new Intent(mContext, WebActivity.class);
                    // WebActivity has to read the address under this same extra key.
                    browserIntent.putExtra("BUNDLE_KEY_URL", open_url);
                    mContext.startActivity(browserIntent);
                }
            }
        });

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check, because instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }

}
