/*
 * Builds the merchant homepage's pages for a ViewPager: titles come from the categories array
 * given to the constructor, and getItem makes each page's fragment and hands it the merchant id in
 * its argument bundle. The page count is the length of that array, so the array decides how many
 * pages exist.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norberen.jiayuclient.ui.fragment.MerchantHomeCommentsFragment;
import com.norberen.jiayuclient.ui.fragment.MerchantHomeReviewFragment;
import com.norberen.jiayuclient.ui.fragment.MerchantHomeSubjectFragment;

/**
 * The merchant homepage's pages, in the order of its tabs: service items, the merchant's profile,
 * comments. Each page gets the merchant id as its BUNDLE_KEY_MERCHANT_ID argument.
 */
public class MerchantHomeFragmentAdapter extends FragmentPagerAdapter {

    private String[] mCategories;
    private String mMerchantId;

    public MerchantHomeFragmentAdapter(FragmentManager fm, String[] categories, String merchantId) {
        super(fm);
        mCategories = categories;
        mMerchantId = merchantId;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the categories array directly, so its order must match the page order in
        // getItem.
        return mCategories[position];
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        switch (i) {
            case 0:
                fragment = new MerchantHomeSubjectFragment();
                break;
            case 1:
                fragment = new MerchantHomeReviewFragment();
                break;
            // Position 2 and any later position get the comments page; with more than three
            // categories the extra tabs all show comments.
            default:
                fragment = new MerchantHomeCommentsFragment();
                break;
        }
        Bundle args = new Bundle();
        // Each new fragment gets its own bundle holding the same merchant id.
        args.putString("BUNDLE_KEY_MERCHANT_ID", mMerchantId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mCategories.length;
    }

}
