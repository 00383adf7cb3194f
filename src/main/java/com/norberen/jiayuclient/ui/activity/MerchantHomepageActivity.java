/*
 * Shows a merchant's homepage as three ViewPager tabs (subject, merchant, comment) kept in step
 * with a RadioGroup, and a title-bar button that adds or removes the merchant as a favourite. The
 * merchant id comes from the "BUNDLE_MERCHANT_ID" extra that the merchant list screen sets, and it
 * is passed to the fragment adapter. isFav starts false and changes only after a successful
 * collect request or a "SET_MERCHANT_FAVOURITE" event. threadIsRunning keeps a second favourite
 * request from starting while one is still running.
 */
package com.norberen.jiayuclient.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.MerchantController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.MerchantHomeFragmentAdapter;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class MerchantHomepageActivity extends BaseActivity {

    private String[] mCategories;
    private RadioButton rbSubject;
    private RadioButton rbMerchant;
    private RadioButton rbComment;
    private RadioGroup rgType;
    private MerchantHomeFragmentAdapter mOrderFragmentAdapter;
    private ViewPager mViewPager;
    private String mMerchantId;
    private boolean isFav;
    /**
     * True from the start of a favourite request until its onFinish runs, whether or not the
     * request succeeded.
     */
    private boolean threadIsRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        getTitleBar().setTitle(R.string.merchant_homepage)
                .setRightImageViewRes(R.drawable.ic_chb_add_favourite_normal)
                .setOnClickListener(TitleBar.TITLEBAR_RIGHT_IMAGEVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current state; collect sends its opposite, so a tap while not
                        // a favourite adds it and a tap while a favourite removes it.
                        collect(isFav);
                    }
                }).setLineColor(Color.WHITE);
        // Read before initialize because the fragment adapter is built from these tab strings.
        mCategories = getResources().getStringArray(R.array.tab_merchant_homepage);
        initialize();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_merchant_home;
    }

    private void initialize() {
        mViewPager = (ViewPager) findViewById(R.id.vp);
        rbSubject = (RadioButton) findViewById(R.id.rbSubject);
        rbMerchant = (RadioButton) findViewById(R.id.rbMerchant);
        rbComment = (RadioButton) findViewById(R.id.rbComment);
        rgType = (RadioGroup) findViewById(R.id.rgType);
        mMerchantId =  getIntent().getStringExtra("BUNDLE_MERCHANT_ID");
        DebugUtil.e("MerchantHomepageActivity" + mMerchantId);

        mOrderFragmentAdapter = new MerchantHomeFragmentAdapter(getSupportFragmentManager(),
                mCategories, mMerchantId);
        mViewPager.setAdapter(mOrderFragmentAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clicking the matching radio button checks it, and its onCheckedChanged selects
                // the same page again, so the loop ends there.
                switch (position) {
                    case 0:
                        rbSubject.performClick();
                        break;
                    case 1:
                        rbMerchant.performClick();
                        break;
                    case 2:
                        rbComment.performClick();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The screen opens on the middle, merchant tab at index 1.
        mViewPager.setCurrentItem(1);
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbSubject:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.rbMerchant:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.rbComment:
                        mViewPager.setCurrentItem(2);
                        break;
                }
            }
        });
    }

    /**
     * Sends !isChecked, so true asks to add the favourite and false asks to remove it. Only on
     * success are isFav and the title icon flipped; on failure both stay unchanged.
     */
    private void collect(final boolean isChecked) {
        if (threadIsRunning) {

            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);

        } else {
            threadIsRunning = true;
            new BaseNetworkTask(true) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    DebugUtil.o(response.message);
                    // Cleared before the success check, so a failed request still lets the user
                    // try again.
                    threadIsRunning = false;
                    if (success) {
                        if (!isChecked) {
                            isFav = true;
                            getTitleBar().setRightImageViewRes(R.drawable.ic_chb_add_favourite_checked);
                            ToastUtil.showToast(getApplicationContext(), R.string.add_favourite_success);
                        } else {
                            isFav = false;
                            ToastUtil.showToast(getApplicationContext(), R.string.cancel_favourite_merchant_success);
                            getTitleBar().setRightImageViewRes(R.drawable.ic_chb_add_favourite_normal);
                        }
                    }

                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return MerchantController.getInstance().collect(
                            UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id,
                            mMerchantId, 1, !isChecked);
                }
            }.execute();
        }

    }

    /**
     * Marks the merchant as a favourite without a request, so the next title-bar tap sends a
     * removal.
     */
    public void onEventMainThread(String event) {
        if ("SET_MERCHANT_FAVOURITE".equals(event)) {
            isFav = true;
            getTitleBar().setRightImageViewRes(R.drawable.ic_chb_add_favourite_checked);

        }
    }
}
