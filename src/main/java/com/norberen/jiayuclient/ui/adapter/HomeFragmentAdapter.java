/*
 * Supplies the home pager's four pages by position, building a new fragment whenever the
 * FragmentPagerAdapter base asks for a page it does not hold yet.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norberen.jiayuclient.ui.fragment.ConversationFragment;
import com.norberen.jiayuclient.ui.fragment.HomeFragment;
import com.norberen.jiayuclient.ui.fragment.OrdersFragment;
import com.norberen.jiayuclient.ui.fragment.ShopCartFragment;

/**
 * The home page's four pages, in the order of its tabs: home, orders, shop cart, conversations.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {

    public HomeFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new OrdersFragment();
            case 2:
                return new ShopCartFragment();
            // Every position other than 0, 1 and 2 lands here, so position 3 and any out-of-range
            // value give a ConversationFragment.
            default:
                return new ConversationFragment();
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem; the pager asks only for positions below this count.
        return 4;
    }
}
