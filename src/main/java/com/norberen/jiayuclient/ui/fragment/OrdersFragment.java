/*
 * Hosts two child order lists, unfinished and all, in a FragmentTabHost whose own indicators are
 * hidden, with a RadioGroup as the visible switch. Checking a radio button calls setCurrentTab.
 * Integer events posted on EventBus pick a tab by checking a button; when no view exists, the
 * index is held in mPendingTab and applied in onViewStateRestored. Registration lasts from
 * onCreate to onDestroy, so events arrive even while the view is gone.
 */
package com.norberen.jiayuclient.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.utils.DebugUtil;

import de.greenrobot.event.EventBus;

public class OrdersFragment extends BaseFragment {

    private FragmentTabHost mFragmentTabHost;
    private FrameLayout mFrameLayout;

    private RadioGroup rbType;

    // Tab index posted while no view existed, applied once the new view's saved state is restored.
    private Integer mPendingTab;

    /**
     * This array and the fragment array are parallel: index i pairs a title with the child class
     * shown under it.
     */
    private static final int[] PAGE_TITLE = {R.string.order_status_unfinished, R.string.order_status_all};
    // 存放Fragment的数组
    private Class fragment[] = {UnfinishedOrderFragment.class, AllOrderFragment.class};

    @Override
    public void onCreate(Bundle savedInstanceState) {

        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ac_common_fragment_n_tab, container, false);
        mFragmentTabHost = (FragmentTabHost) v.findViewById(R.id.fragmentTab);
        // The child fragment manager keeps the tab fragments nested inside this fragment.
        mFragmentTabHost.setup(getActivity().getApplicationContext(),
                getChildFragmentManager(), R.id.frameLayout);
        mFrameLayout = (FrameLayout) v.findViewById(R.id.frameLayout);
        rbType = (RadioGroup) v.findViewById(R.id.rgType);

        // 为每一个Tab设置指示视图和内容
        for (int i = 0; i < PAGE_TITLE.length; i++) {
            // The tab tag is the title string, so the two titles must differ.
            TabHost.TabSpec tab = mFragmentTabHost.newTabSpec(getString(PAGE_TITLE[i]))
                    .setIndicator(getTabItemView(i, inflater));
            // 将Tab按钮添加进Tab选项卡中
            mFragmentTabHost.addTab(tab, fragment[i], null);
        }
        DebugUtil.o("" + mFragmentTabHost.getTabWidget().getHeight());
        mFragmentTabHost.getTabWidget().setCurrentTab(0);

        rbType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbUnFinish:
                        mFragmentTabHost.setCurrentTab(0);
                        break;
                    case R.id.rbFinish:
                        mFragmentTabHost.setCurrentTab(1);
                        break;
                }

            }
        });

        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mPendingTab != null) {
            // Any value other than 0 selects the all-orders button, and checking it switches the
            // tab through the radio listener.
            rbType.check(mPendingTab == 0 ? R.id.rbUnFinish : R.id.rbFinish);
            mPendingTab = null;
        }
    }

    private View getTabItemView(int index, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.cp_ftl_textview, null);

        TextView textView = (TextView) view.findViewById(R.id.tvTab);
        // The indicator text is emptied and hidden, leaving the RadioGroup as the only visible tab
        // selector.
        textView.setBackgroundColor(getResources().getColor(R.color.jy_white));

        textView.setText("");
        textView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this reference marks the view as gone, which onEventMainThread checks to defer
        // the event.
        rbType = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering here matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread for every posted Integer; the value must be a valid tab index, 0
     * or 1. Checking the radio button switches the tab through its listener.
     */
    public void onEventMainThread(Integer i) {
        if (rbType == null) {
            mPendingTab = i;
            return;
        }
        // Any non-zero value checks rbFinish. RadioGroup ignores a check of the button that is
        // already checked, so repeating the same index leaves the tab unchanged.
        rbType.check(i == 0 ? R.id.rbUnFinish : R.id.rbFinish);
    }
}
