/*
 * Builds one pager tab for each ShopCategoryModel, using the category name as the tab title. Each
 * page is a new CarBeautyFragment that receives the category id as an argument.
 * FragmentPagerAdapter calls getItem only when the FragmentManager does not already hold the
 * fragment for that position.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norberen.jiayuclient.persistence.ShopCategoryModel;
import com.norberen.jiayuclient.ui.fragment.CarBeautyFragment;

import java.util.List;

public class CarBeautyFragmentAdapter extends FragmentPagerAdapter {

    private List<ShopCategoryModel> mDataSet;

    public CarBeautyFragmentAdapter(FragmentManager fm, List<ShopCategoryModel> dataSet) {
        super(fm);
        mDataSet = dataSet;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mDataSet.get(position).name;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new CarBeautyFragment();
        Bundle args = new Bundle();

        // The "category_id" key has to match the key CarBeautyFragment reads from its arguments.
        args.putString("category_id", mDataSet.get(i).id);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // The list is read directly, so it must not be null.
        return mDataSet.size();
    }

}
