/*
 * Shows the user's saved items as two swipeable pages, merchants and questions, driven by two tab
 * buttons and a pager. onCreate starts a Baidu location client, and its listener attaches the
 * pager adapter once a usable fix has filled the shared latitude and longitude fields. The adapter
 * hands those fields to each page fragment it creates. The tab buttons and the page-change
 * listener apply the same two styling states, so clicking a tab and swiping agree. onStart and
 * onStop restart and stop the client with the activity's visibility.
 */
package com.norberen.jiayu.activity.personal_center;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.norberen.jiayuclient.R;

/**
 * 我的收藏
 */
public class MyCollectActivity extends ActionBarActivity implements android.view.View.OnClickListener {


    Button btBack;
    Button btMerchant;
    Button btQuestAndAnwser;
    ViewPager viewPager;

    /************
     * 解决初始化两次fragment的问题
     */
    private double mCurrentLantitude = 0.0;
    /**
     * Both coordinates stay 0.0 until the listener accepts a fix, then hold the latest accepted
     * one.
     */
    private double mCurrentLongitude = 0.0;
    public MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    /**
     * Stays true until the first successful fix arrives. Until then the pager has no adapter, so the
     * tab buttons only restyle themselves.
     */
    boolean isFirstLocation = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized with the application context before setContentView, the order the
        // Baidu map SDK expects.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(com.norberen.jiayuclient.R.layout.activity_my_collect);
        ActionBar bar = getSupportActionBar();
        // The bar is hidden because the layout supplies its own back button and tab buttons.
        bar.hide();

        // initLocation runs before initView, so the listener can only use viewPager safely if the
        // first fix is delivered after initView has assigned it.
        initLocation();//定位

        initView();

        // A non-null bundle means the activity is being recreated, and the fragment manager
        // restores the placeholder itself; adding it again would stack a second copy in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(com.norberen.jiayuclient.R.id.container, new PlaceholderFragment()).commit();
        }
    }

    private void initView() {
        btBack = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_back_MyCollect);
        btBack.setOnClickListener(this);

        btMerchant = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_Merchant);
        btMerchant.setOnClickListener(this);

        btQuestAndAnwser = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_quesAndAnwser);
        btQuestAndAnwser.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(com.norberen.jiayuclient.R.id.vp_MyCollect);

    }

    /**
     * 定位
     */
    private void initLocation() {
        mLocationClient = new LocationClient(this);
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 1000 ms while the client runs. Only the first successful fix builds the pages.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);

        mLocationClient.start();
        // requestLocation asks for a fix straight after start instead of waiting for the first
        // scan interval.
        mLocationClient.requestLocation();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS, network and offline fixes count; any other result type leaves the fields
            // and the pager unchanged.
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation)) {
                mCurrentLantitude = location.getLatitude();
                mCurrentLongitude = location.getLongitude();
                // The adapter is attached only on the first successful fix, so both pages are built
                // with that fix's coordinates. Later fixes update the fields but not the fragments
                // already created.
                if (isFirstLocation) {
                    viewPager.setAdapter(new GetOrderVP(
                            getSupportFragmentManager()));
                    // The page listener is registered together with the adapter, so swipe styling
                    // only exists once the pages exist.
                    viewPager.setOnPageChangeListener(pageChangeListener);
                    isFirstLocation = false;
                }

            }

        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            // Indices match getItem: 0 is merchants and 1 is questions. Case 0 applies the same
            // colours as merchant() and case 1 the same as questAndAnwser(). Any other index
            // changes nothing.
            switch (arg0) {
                case 0:
                    btMerchant.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview_off);
                    btQuestAndAnwser.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_car3d_night);
                    btMerchant.setTextColor(Color.parseColor("#ffffff"));
                    btQuestAndAnwser.setTextColor(Color.parseColor("#f8673d"));
                    break;
                case 1:
                    btMerchant.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview_night);
                    btQuestAndAnwser.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview);
                    btMerchant.setTextColor(Color.parseColor("#f8673d"));
                    btQuestAndAnwser.setTextColor(Color.parseColor("#ffffff"));
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };

    /**
     * 查看商户
     */
    private void merchant() {
        btMerchant.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview_off);
        btQuestAndAnwser.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_car3d_night);
        btMerchant.setTextColor(Color.parseColor("#ffffff"));
        btQuestAndAnwser.setTextColor(Color.parseColor("#f8673d"));
        // When the page actually changes, setCurrentItem also fires onPageSelected, which
        // reapplies the same styling, so the result is the same either way.
        viewPager.setCurrentItem(0);
    }

    /**
     * 查看问答
     */
    private void questAndAnwser() {
        btMerchant.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview_night);
        btQuestAndAnwser.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview);
        btMerchant.setTextColor(Color.parseColor("#f8673d"));
        btQuestAndAnwser.setTextColor(Color.parseColor("#ffffff"));
        // Same pattern as merchant(): white text and the active background on the questions
        // button, orange on the other.
        viewPager.setCurrentItem(1);
    }

    /**
     * A FragmentStatePagerAdapter calls getItem whenever it needs a page it has no live instance
     * for. A page created at that moment gets whatever coordinates the fields hold then.
     */
    class GetOrderVP extends FragmentStatePagerAdapter {

        public GetOrderVP(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frg = null;
            switch (position) {
                case 0://查看商户
                    frg = new CollectMercahntFragment(MyCollectActivity.this, mCurrentLantitude, mCurrentLongitude);
                    break;
                case 1://查看问答
                    frg = new CollectQuestionFragment(MyCollectActivity.this, mCurrentLantitude, mCurrentLongitude);
                    break;

            }
            // Returns null for any position other than 0 or 1; getCount keeps the pager from
            // asking for those.
            return frg;
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of cases in getItem and in onPageSelected.
            return 2;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first onStart the client is already running from initLocation, so the check
        // prevents a second start; after onStop it starts the client again.
        if (!mLocationClient.isStarted())
            mLocationClient.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping leaves isFirstLocation unchanged, so fixes after a restart update only the
        // coordinate fields and never rebuild the adapter.
        mLocationClient.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.norberen.jiayuclient.R.id.bt_Merchant:
                merchant();
                break;
            case com.norberen.jiayuclient.R.id.bt_quesAndAnwser:
                questAndAnwser();
                break;
            case com.norberen.jiayuclient.R.id.bt_back_MyCollect:
                // Closing the screen leads to onStop, which stops the location client.
                finish();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.norberen.jiayuclient.R.menu.my_collect, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == com.norberen.jiayuclient.R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them when
         * state is restored.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View rootView = inflater.inflate(com.norberen.jiayuclient.R.layout.fragment_my_collect, container, false);
            return rootView;
        }
    }
}
