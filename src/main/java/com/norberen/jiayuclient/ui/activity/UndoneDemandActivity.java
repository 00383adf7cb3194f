/*
 * Shows one pending demand, passed in as a serialized DemandModel under DATA_SET, together with
 * the merchants that quoted on it. A header row shows the demand's fields and the list below it
 * shows the demand's child merchants. Tapping a header row opens the demand detail and tapping a
 * merchant opens that quote's detail. Each merchant row can accept the quote or start Baidu
 * navigation from the stored user location to the merchant. The title bar's right text cancels the
 * demand. Accept and cancel share the threadIsRunning flag, so only one runs at a time. A
 * successful accept or cancel, or a CONFIRM_DEMAND_SUCCESS string event, closes the screen.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.google.gson.Gson;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.DemandsController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.DemandModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.QuoteMessageModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.AllOrderListviewAdapter;
import com.norberen.jiayuclient.ui.adapter.UndoneMerchantListAdapter;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.DeviceUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 未完成的需求
 */

public class UndoneDemandActivity extends BaseActivity {

    /**
     * Intent extra key under which callers put the DemandModel this screen shows.
     */
    static public final String DATA_SET = "DATA_SET";
    private DemandModel mDemandModel;
    private UndoneMerchantListAdapter mUndoneMerchantListAdapter;
    private List<DemandModel.DemandModelMerchant> mDataSet;
    private TextView tvCarModel;
    private TextView tvCarName;
    private TextView tvSubjects;
    private TextView tvReachTime;

    private PullToRefreshListView rlv;
    private LocationModel mLocationModel;

    private BaiduNaviManager mBaiduNaviManager;
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener;
    /**
     * Set to true only in engineInitSuccess. Until then launchNavigator does nothing and shows no
     * message.
     */
    private boolean isSuccess;
    private DemandModel.DemandModelMerchant mModelMerchant;
    /**
     * Set to true when acceptQuote or cancelDemand starts a request. It is reset in onFinish
     * whether or not the request succeeded. While it is true, both methods only show a busy toast.
     */
    private boolean threadIsRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // The location is read once, at creation. If it is null, every navigation tap shows the
        // enable-GPS toast instead of navigating.
        mLocationModel = UserController.getInstance().getUserLoc(getApplicationContext());
        mDemandModel = (DemandModel) getIntent().getSerializableExtra(DATA_SET);
        mDataSet = new ArrayList<>();
        if (mDemandModel != null) {
            mDataSet.clear();
            // The adapter is built over this same list reference, so adapter positions and
            // mDataSet indices refer to the same merchants. Without a demand model the list stays
            // empty.
            mDataSet = mDemandModel.child;

            DebugUtil.e(new Gson().toJson(mDemandModel.child));

        }

        getTitleBar().setTitle(R.string.title_release_demands)
                .setRightTextViewRes(R.string.cancel_the_demand)
                .setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDemand();
                    }
                });

        // initialize must run before initAdapter and initListener because those use rlv. The
        // demand header is added there, before the adapter is set.
        initBNaviEngineManager();

        initialize();

        initAdapter();

        initListener();

        fillUi();
    }

    private void initListener() {
        rlv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DebugUtil.o(i + "");
                // Positions 0 and 1 are treated as header rows and open the demand detail.
                // Merchant rows start at 2, so for example i = 3 maps to mDataSet index 1.
                if (i > 1) {
                    Intent intent = new Intent(UndoneDemandActivity.this, QuotePriceDetailActivity.class);
                    intent.putExtra("MERCHANT_ID", mDataSet.get(i - 2).merchant_id);
                    intent.putExtra("DEMAND_ID", mDemandModel.id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UndoneDemandActivity.this, DemandDetailActivity.class);
                    intent.putExtra("DEMAND_ID", mDemandModel.id);
                    startActivity(intent);
                }
            }
        });
    }

    private void initAdapter() {
        // The position the adapter passes in is used directly as an mDataSet index, with none of
        // the header offset that item clicks apply.
        mUndoneMerchantListAdapter = new UndoneMerchantListAdapter(this, mDataSet, R.layout.item_undone_demand, new AllOrderListviewAdapter.MyOnClickListener() {
            @Override
            public void onClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.tvAccept:
                        acceptQuote(mDataSet.get(position).merchant_id);
                        break;
                    case R.id.tvNavi:
                        launchNavigator(mDataSet.get(position));
                        break;
                }
            }
        });
        rlv.setAdapter(mUndoneMerchantListAdapter);
    }

    private void acceptQuote(final String merchant_id) {


        // Prevents a second accept or cancel request while one is still in flight.
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
            return;

        } else {
            threadIsRunning = true;
            new BaseNetworkTask(getLoadingView(), true) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    threadIsRunning = false;
                    // On success, show a toast, post a bid count of 0, and close. On failure the
                    // flag is cleared so the user can retry.
                    if (success) {
                        ToastUtil.showToast(UndoneDemandActivity.this.getApplicationContext(), R.string.confirm_demand_success);
                        QuoteMessageModel mQuoteMessageModel = new QuoteMessageModel();
                        mQuoteMessageModel.bidCount = 0;
                        EventBus.getDefault().post(mQuoteMessageModel);
                        finish();
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    // The session id is read from the stored user info when the task works. The
                    // request sends the chosen merchant's id and the demand id.
                    return DemandsController.getInstance().confirmDemand(UserController.getInstance().getUserInfo(UndoneDemandActivity.this.getApplicationContext()).member_session_id, merchant_id, mDemandModel.id);
                }
            }.execute();
        }
    }

    private void cancelDemand() {

        if (threadIsRunning) {
            ToastUtil.showToast(UndoneDemandActivity.this, R.string.promote_network_busy_please_wait);
            return;
        }
        // Without a demand model nothing is sent and the flag stays false.
        if (mDemandModel != null) {
            threadIsRunning = true;
            new BaseNetworkTask(getLoadingView(), true) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    threadIsRunning = false;
                    if (success) {
                        ToastUtil.showToast(UndoneDemandActivity.this.getApplicationContext(), R.string.cancel_the_demand_success);
                        QuoteMessageModel mQuoteMessageModel = new QuoteMessageModel();
                        mQuoteMessageModel.bidCount = 0;
                        EventBus.getDefault().post(mQuoteMessageModel);
                        finish();
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return DemandsController.getInstance().cancelDemand(UserController.getInstance().getUserInfo
                            (UndoneDemandActivity.this.getApplicationContext()).member_session_id,
                            mDemandModel.id);
                }
            }.execute();
        }
    }

    private void fillUi() {
        // The header keeps its layout text when there is no demand. Note that the view named
        // tvCarModel gets car_brand and tvCarName gets car_model.
        if (mDemandModel == null) {
            return;
        }
        tvSubjects.setText(mDemandModel.title);
        tvReachTime.setText(mDemandModel.reach_time);
        tvCarModel.setText(mDemandModel.car_brand);
        tvCarName.setText(mDemandModel.car_model);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_undone_demand;
    }

    private void initialize() {
        // The header is inflated without a parent, so its views must be found inside it rather
        // than through the activity's findViewById.
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.cp_header_undone_demand, null);
        tvCarModel = (TextView) linearLayout.findViewById(R.id.tvCarModel);
        tvCarName = (TextView) linearLayout.findViewById(R.id.tvCarName);
        tvSubjects = (TextView) linearLayout.findViewById(R.id.tvSubjects);
        tvReachTime = (TextView) linearLayout.findViewById(R.id.tvReachTime);
        rlv = (PullToRefreshListView) findViewById(R.id.rlv);
        rlv.getRefreshableView().addHeaderView(linearLayout);
    }

    public void initBNaviEngineManager() {
        mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

            public void engineInitStart() {
                //开始初始化
                DebugUtil.o("engineInitStart");
            }

            public void engineInitSuccess() {
                //初始化成功
                DebugUtil.o("engineInitSuccess");
                isSuccess = true;
            }

            public void engineInitFail() {
                //初始化失败
                DebugUtil.o("engineInitFail");
            }
        };


        mBaiduNaviManager = BaiduNaviManager.getInstance();
        // The engine uses the SD card directory from DeviceUtil as its storage path. The auth
        // callback only logs its message.
        mBaiduNaviManager.initEngine(this
                , DeviceUtil.getSdcardDir(), mNaviEngineInitListener
                , new LBSAuthManagerListener() {
                    @Override
                    public void onAuthResult(int i, String s) {
                        DebugUtil.o(s);
                    }
                });
    }

    private void launchNavigator(DemandModel.DemandModelMerchant model) {
        if (mLocationModel == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.please_enable_gps);
        } else if (isSuccess && !StringUtils.isEmpty(model.longitude) && !StringUtils.isEmpty(model.latitude)) {
            BNaviPoint mEndPoint = null;
            // Merchant coordinates arrive as strings and are parsed to doubles, longitude first.
            // Both the start and end points are created with the BD09_MC coordinate type.
            mEndPoint = new BNaviPoint(Double.parseDouble(model.longitude), Double.parseDouble(model.latitude), model.address,
                    BNaviPoint.CoordinateType.BD09_MC);
            BNaviPoint mStartPoint = new BNaviPoint(mLocationModel.lon, mLocationModel.lat, mLocationModel.address, BNaviPoint.CoordinateType.BD09_MC);
            mBaiduNaviManager.launchNavigator(this, mStartPoint, mEndPoint, 1, true, 1, new BaiduNaviManager.OnStartNavigationListener() {
                @Override
                public void onJumpToNavigator(Bundle bundle) {
                    DebugUtil.o("onJumpToNavigator");
                    // The navigator's bundle is passed on unchanged to BNavigatorActivity.
                    Intent intent = new Intent(UndoneDemandActivity.this, BNavigatorActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onJumpToDownloader() {

                }
            });
        }

    }

    /**
     * EventBus delivers String posts here on the main thread. Only the exact text
     * CONFIRM_DEMAND_SUCCESS closes the screen, and any failure to finish is only logged.
     */
    public void onEventMainThread(String message) {
        if ("CONFIRM_DEMAND_SUCCESS".equals(message)) {
            try {
                finish();
            } catch (Exception e) {
                DebugUtil.e(e.toString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so that the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
