/*
 * Shows friend lists as fragment pages in a ViewPager with a sliding tab strip above it. The tab
 * strip gets its indicator color and custom tab layout before it is bound to the pager.
 */
package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.adapter.FriendListFragmentAdapter;
import com.norberen.jiayuclient.ui.view.SlidingTabLayout;

public class FriendListActivity extends BaseActivity {

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private FriendListFragmentAdapter mFriendListFragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.friend_list);
        initialize();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_common_pager_n_tab;
    }

    private void initialize() {
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        mViewPager = (ViewPager) findViewById(R.id.vp);
        mFriendListFragmentAdapter=new FriendListFragmentAdapter(getSupportFragmentManager(),getApplication());
        mViewPager.setAdapter(mFriendListFragmentAdapter);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.jy_orange));
        // Set before setViewPager, because binding to the pager builds the tabs from this layout
        // and the adapter's page titles.
        mSlidingTabLayout.setCustomTabView(R.layout.cp_stl_textview,R.id.tvTab);
        mSlidingTabLayout.setViewPager(mViewPager);


    }



}
