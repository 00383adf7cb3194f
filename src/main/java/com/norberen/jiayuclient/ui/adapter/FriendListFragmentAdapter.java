/*
 * Feeds a two-page ViewPager: position 0 holds a FriendListFragment and position 1 a
 * MerchantFragment, each titled from the matching PAGE_TITLE string. The page count is
 * PAGE_TITLE's length, so the titles array and the switch in getItem must stay in step; a position
 * with no case returns null.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.fragment.FriendListFragment;
import com.norberen.jiayuclient.ui.fragment.MerchantFragment;

public class FriendListFragmentAdapter extends FragmentPagerAdapter{

    public Context mContext;

    /**
     * The array order sets both the tab titles and the page indices that getItem answers to.
     */
    private static final int[] PAGE_TITLE = {
            R.string.friend_type_of_car,
            R.string.friend_type_of_merchant
    };

    public FriendListFragmentAdapter(FragmentManager fm,Context ctx) {
        super(fm);
        this.mContext = ctx;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // A position outside PAGE_TITLE throws ArrayIndexOutOfBoundsException.
        return mContext.getString(PAGE_TITLE[position]);
    }

    @Override
    public Fragment getItem(int i) {

        Fragment fragment = null;
        switch (i){
            case 0:
                //my friend initialize default
                fragment = new FriendListFragment();
                break;
            case 1:
                //merchant
                fragment = new MerchantFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_TITLE.length;
    }
}
