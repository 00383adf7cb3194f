/*
 * Shows a paged, pull-to-refresh list of merchants near the user's saved location, with a side
 * drawer of CityModel entries whose id filters the list. onCreate reads the saved location and
 * city id, starts the navigation engine, builds both adapters, then loads the drawer entries and
 * the first merchant page. The fields page, area_id, city_id and model are shared state that
 * loadData's request reads when it runs, so each handler sets them before calling loadData. A
 * "LOCATION_SUCCESS" string posted on the EventBus refreshes the location and city and reloads the
 * drawer. A row's navigation button starts turn-by-turn navigation, but only after the engine has
 * reported a successful start.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.MerchantController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.core.JiaYuClientApplication;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.CityModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.persistence.SubjectCategoryModel;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MerchantActivity extends BaseActivity implements View.OnClickListener {

    private DrawerLayout dlMenu;
    private PullToRefreshListView mRlv;
    /**
     * Null until an entry in the drawer is picked, and passed to getMerchantList as is, so the
     * first loads ask for merchants without an area.
     */
    private String area_id;
    private CommonAdapter adapter;
    /**
     * Backs the merchant adapter; loadData either replaces or appends to it, and row clicks index
     * into it with an offset of one.
     */
    private List<MerchantModel> mDataSet;
    private List<SubjectCategoryModel.SubjectCategoryItemModel> child;
    private ListView areaList;
    /**
     * One-based page number sent with each request for 10 merchants; pulling up increments it
     * first, and loadData rolls it back when that page cannot be fetched.
     */
    private int page = 1;
    private String cat_id;
    /**
     * onCreate overwrites this with the stored city id, or "0" when that is empty, so the initial
     * value only holds until then.
     */
    private String city_id = "1326";
    private LoadingView mLoadingView;
    private TextView tvRePosition;
    private TextView tvLocCity;
    /**
     * The user's last saved location; while it is null, loadData and launchNavigator stop at a
     * toast asking to enable GPS.
     */
    private LocationModel model;
    private LinearLayout llDrawer;
    private CheckBox checkSubject;
    private CheckBox checkArea;
    private String pid;

    private CommonAdapter mCityAdapter;
    private List<CityModel> mCityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mLoadingView = getLoadingView();
        mDataSet = new ArrayList<>();
        mCityList = new ArrayList<>();
        // The right title text toggles the filter drawer, and opening the drawer also hides any
        // loading view still showing.
        getTitleBar().setTitle(R.string.merchant_list)
                .setRightImageViewRes(R.drawable.ic_filtrate)
                .setRightTextViewRes(R.string.filtrate)
                .setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (dlMenu.isDrawerOpen(llDrawer)) {
                            dlMenu.closeDrawers();
                        } else {

                            dlMenu.openDrawer(llDrawer);
                            getLoadingView().forceHide();

                        }

                    }
                });
        model = UserController.getInstance().getUserLoc(getApplicationContext());
        city_id = UserController.getInstance().getCityId(getApplicationContext());

        // Falling back to "0" makes loadCity's non-empty check pass for the rest of this screen's
        // life.
        if (StringUtils.isEmpty(city_id)) {
            city_id = "0";
        }
        // Engine start-up is asynchronous and only sets isSuccess when it finishes, so navigation
        // taps before then do nothing.
        initBNaviEngineManager();

        // initialize needs model and city_id already set, because it shows model.city and triggers
        // the first area and merchant loads.
        initialize();
        initListener();

    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_merchant_list;
    }

    private void initialize() {
        mRlv = (PullToRefreshListView) findViewById(R.id.rlv);
        // BOTH enables pull down and pull up, which initListener maps to reloading page 1 and
        // fetching the next page.
        mRlv.setMode(PullToRefreshBase.Mode.BOTH);
        tvLocCity = (TextView) findViewById(R.id.tvLocCity);
        tvRePosition = (TextView) findViewById(R.id.tvRePosition);
        areaList = (ListView) findViewById(R.id.areaList);
        llDrawer = (LinearLayout) findViewById(R.id.llDrawer);
        dlMenu = (DrawerLayout) findViewById(R.id.dlMenu);

        if (model != null) {
            tvLocCity.setText(model.city);

        }

        // The adapters must exist before either load starts, because both onFinish callbacks call
        // notifyDataSetChanged on them.
        initAdapters();
        loadCity(false);
        loadData(true, false);

    }

    /**
     * Fetches the drawer entries for city_id with the user's session id, replacing mCityList only
     * when the response holds a "list" array.
     */
    private void loadCity(boolean showLoading) {
        if (!StringUtils.isEmpty(city_id)) {
            new BaseNetworkTask(showLoading) {

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        DebugUtil.o("CityList");
                        DebugUtil.o(response.response);
                        JsonParser parser = new JsonParser();
                        JsonObject object = parser.parse(response.response).getAsJsonObject();
                        if (object.has("list")) {
                            Type type = new TypeToken<ArrayList<CityModel>>() {
                            }.getType();
                            JsonArray arr = object.get("list").getAsJsonArray();
                            List<CityModel> mCityListHttp = new Gson().fromJson(arr, type);
                            mCityList.clear();
                            mCityList.addAll(mCityListHttp);
                        }
                    }
                    // Runs even on failure or when "list" is missing, which leaves the previous
                    // entries in the drawer.
                    mCityAdapter.notifyDataSetChanged();
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return MerchantController.getInstance().getCity(
                            UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id,
                            city_id);
                }
            }.execute();
        }


    }

    private void initAdapters() {
        adapter = new CommonAdapter<MerchantModel>(getApplicationContext(), mDataSet, R.layout.item_shop_merchant) {
            @Override
            public void convert(final ViewHolder helper, MerchantModel item) {
                helper.setImageByUrlToRound(R.id.ivMerchantHeader, item.header);
                helper.setText(R.id.tvAddress, item.address);
                helper.getView(R.id.tvAddress).setSelected(true);
                helper.setRating(R.id.rbRate, item.star);
                // Appends the unit string directly to the server's distance, for example "1.2"
                // followed by the km unit.
                helper.setText(R.id.tvDistance, item.distance + getString(R.string.unit_km));
                helper.setText(R.id.tvMerchantName, item.merchant_name);
                helper.setOnClickListener(R.id.tvNavi, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the holder at click time rather than from the
                        // bound item, so a recycled row navigates to whichever merchant it
                        // currently shows.
                        MerchantModel model = mDataSet.get(helper.getPosition());
                        launchNavigator(model);
                    }
                });

            }
        };
        mRlv.setAdapter(adapter);

        mCityAdapter = new CommonAdapter<CityModel>(getApplicationContext(), mCityList, R.layout.item_merchent_child) {
            @Override
            public void convert(final ViewHolder helper, CityModel item) {

                helper.setText(R.id.tvChild, item.name);


            }
        };
        areaList.setAdapter(mCityAdapter);
    }

    private void initListener() {
        mRlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData(false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: page 3 becomes 4 before the request; if it fails, loadData sets it back
                // to 3 so the next pull asks for page 4 again.
                page = page + 1;
                loadData(false, true);
            }
        });


        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an entry restarts at page 1 and replaces the list (isAdd false) rather
                // than appending to the old results.
                area_id = mCityList.get(position).id;
                page = 1;
                dlMenu.closeDrawers();
                loadData(false, false);

            }
        });

        mRlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of mDataSet and position 0 is skipped, so tapping
                // the first merchant gives position 1 and mDataSet.get(0).
                if (position > 0) {
                    Intent intent = new Intent(MerchantActivity.this, MerchantHomepageActivity.class);
                    intent.putExtra("BUNDLE_MERCHANT_ID", mDataSet.get(position - 1).id);
                    startActivity(intent);
                }
            }
        });

        tvRePosition.setOnClickListener(this);

    }


    /**
     * reload is handed to BaseNetworkTask together with the loading view; isAdd decides whether
     * results are appended and whether page is rolled back on failure.
     */
    private void loadData(boolean reload, final boolean isAdd) {
        if (model == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.please_enable_gps);
            // Without a location no request is sent, so the page bump from a pull-up is undone and
            // the refresh spinner is stopped here.
            if (isAdd) page = page - 1;
            mRlv.onRefreshComplete();
        } else {
            new BaseNetworkTask(mLoadingView, MerchantActivity.this, reload) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        DebugUtil.o(response.response);
                        JsonParser jp = new JsonParser();
                        JsonObject jo = jp.parse(response.response).getAsJsonObject();
                        if (jo.has("list")) {
                            JsonArray arr = jo.get("list").getAsJsonArray();
                            Type type = new TypeToken<ArrayList<MerchantModel>>() {
                            }.getType();
                            List<MerchantModel> mDataSetHttp = new Gson().fromJson(arr, type);
                            // A pull-down reload or a new area replaces the list, while a pull-up
                            // appends the next page.
                            if (!isAdd) {
                                mDataSet.clear();
                            }
                            mDataSet.addAll(mDataSetHttp);

                        }
                        adapter.notifyDataSetChanged();

                    } else if (isAdd) {
                        // A failed pull-up undoes its page increment; a failed reload leaves page
                        // at 1.
                        page = page - 1;
                    }
                    // Shows the no-data state both after a successful empty result and after a
                    // failure when nothing was loaded before.
                    if (mDataSet.size() == 0) {
                        mLoadingView.setStatus(R.string.promote_no_data, LoadingView.TYPE_NO_DATA);
                    }
                    // Always called, so the pull-to-refresh header closes whatever the outcome.
                    mRlv.onRefreshComplete();

                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    // Sends the saved latitude and longitude as strings, together with city_id,
                    // area_id, the current page and a page size of 10.
                    return MerchantController.getInstance().getMerchantList(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id,
                            cat_id, String.valueOf(model.lat), String.valueOf(model.lon), city_id, area_id, page, 10);
                }
            }.execute();
        }

    }

    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener;

    private BaiduNaviManager mBaiduNaviManager;

    /**
     * Set only by the engine's success callback and checked by launchNavigator before it builds
     * any points.
     */
    boolean isSuccess;

    /**
     * Starts the navigation engine with the external storage path, which is null when storage is
     * not mounted; the authorization result is only logged.
     */
    private void initBNaviEngineManager() {

        mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
            public void engineInitSuccess() {
                //导航引擎异步初始化，成功后将此标志置为true
                DebugUtil.o("engineInitSuccess");
                isSuccess = true;
            }

            public void engineInitStart() {
                DebugUtil.o("engineInitStart");
            }

            public void engineInitFail() {
                DebugUtil.o("engineInitFail");
            }
        };

        mBaiduNaviManager = BaiduNaviManager.getInstance();

        mBaiduNaviManager.initEngine(this, getSdcardDir(),
                mNaviEngineInitListener, new LBSAuthManagerListener() {
                    @Override
                    public void onAuthResult(int status, String msg) {
                        DebugUtil.o(msg);
                    }
                });

    }

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, and null otherwise.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            DebugUtil.o(Environment.getExternalStorageDirectory()
                    .toString());
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }


    /**
     * Builds the end point from the merchant's string coordinates and the start point from the
     * saved user location, both passed longitude first as BD09_MC.
     */
    private void launchNavigator(MerchantModel model) {
        if (this.model == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.please_enable_gps);
        } else if (isSuccess) {
            BNaviPoint endPoint;
            try {
                endPoint = new BNaviPoint(Double.parseDouble(model.longitude), Double.parseDouble(model.latitude), model.address, BNaviPoint.CoordinateType.BD09_MC);
            } catch (NumberFormatException | NullPointerException e) {
                // A missing or unparsable merchant coordinate ends the call silently, with no
                // toast shown.
                return;
            }
            BNaviPoint startPoint = new BNaviPoint(this.model.lon, this.model.lat, this.model.address, BNaviPoint.CoordinateType.BD09_MC);
            mBaiduNaviManager.launchNavigator(this, startPoint, endPoint,
                    1, true,
                    1,
                    new BaiduNaviManager.OnStartNavigationListener() {

                        @Override
                        public void onJumpToNavigator(Bundle configParams) {
                            DebugUtil.o("onJumpToNavigator");
                            Intent intent = new Intent(MerchantActivity.this,
                                    BNavigatorActivity.class);
                            intent.putExtras(configParams);
                            startActivity(intent);
                        }

                        @Override
                        public void onJumpToDownloader() {

                        }
                    }
            );
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvRePosition:
                // Restarts the shared location client; the new fix comes back through
                // onEventMainThread as "LOCATION_SUCCESS".
                JiaYuClientApplication.mLocationClient.start();
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for every posted String, and only "LOCATION_SUCCESS"
     * is handled.
     */
    public void onEventMainThread(String event) {
        if ("LOCATION_SUCCESS".equals(event)) {

            model = UserController.getInstance().getUserLoc(getApplicationContext());
            tvLocCity.setText(model.city);
            // Maps the newly located city name to an id and reloads the drawer; the merchant list
            // already shown is not refetched here.
            city_id = UserController.getInstance().modCityID(model.city, getApplicationContext());
            DebugUtil.o(city_id);
            loadCity(false);


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so that events stop reaching this activity once
        // it is destroyed.
        EventBus.getDefault().unregister(this);

    }
}
