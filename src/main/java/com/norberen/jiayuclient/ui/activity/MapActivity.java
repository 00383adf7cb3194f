/*
 * Shows merchants near the user's saved location as markers on a Baidu map and starts turn-by-turn
 * navigation to a tapped merchant. onCreate reads the stored location and city, starts the
 * navigation engine, binds views and listeners, centres the map and then fetches the merchant
 * list. Each fetch clears the map and draws one marker per merchant that has coordinates, keeping
 * the MerchantModel in the marker's extras. Tapping a marker opens an info window built from those
 * extras, and tapping its navigation row starts navigation only after the engine callback has set
 * isSuccess. Category buttons change cat_id and fetch again, while the sift button shows or hides
 * the category row.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.bumptech.glide.Glide;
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
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图Activity
 */
public class MapActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Supplies the layout that holds the MapView (bmapView) and the buttons looked up in
     * initialize.
     */
    @Override
    public int getLayoutId() {
        return R.layout.ac_map;
    }

    //初始化引擎初始化监听器
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener;
    //Activity管理百度引擎初始化是否成功的变量
    private boolean isSuccess;
    //百度地图管理
    private BaiduMap mBaiduMap;
    //MapView管理
    private MapView mMapView;
    /**
     * Kept from onCreate so each marker tap can inflate a fresh info-window view.
     */
    private LayoutInflater mInflater;
    //百度导航管理类
    private BaiduNaviManager mBaiduNaviManager;


    /**
     * Row of category buttons that the sift button shows and hides.
     */
    private LinearLayout llivgrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate so the map SDK is ready before any layout holding the
        // MapView is inflated.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        // The right text view closes this map, going back to the screen that opened it.
        getTitleBar().setTitle(R.string.map).setRightTextViewRes(R.string.merchant_list_model).setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mInflater = getLayoutInflater();
        mBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker);
        // The location and city are read once here; initMapStatus and loadData rely on them, so
        // these reads must stay ahead of those calls.
        model = UserController.getInstance().getUserLoc(getApplicationContext());
        city_id = UserController.getInstance().getCityId(getApplicationContext());
        // Engine start-up is asynchronous; until engineInitSuccess fires, launchNavigator returns
        // without doing anything.
        initBNaviEngineManager();
        // initialize must run before initListener, which attaches listeners to the views and map
        // it looks up.
        initialize();
        initListener();
        initMapStatus();
        loadData();
    }

    /**
     * Null until a category button is pressed, so the first fetch sends a null category; the "all"
     * button sends an empty string instead.
     */
    private String cat_id;
    private String city_id;
    /**
     * Never changed, so every fetch asks for the first page only.
     */
    private int page = 1;
    /**
     * Passed to getMerchantList together with page on every request.
     */
    private int num =10000000;

    /**
     * Does nothing when no saved location exists, because the request needs the user's latitude
     * and longitude.
     */
    private void loadData() {
        if (model != null) {
            new BaseNetworkTask(getLoadingView(), MapActivity.this, false) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    // On failure, or when the JSON has no "list" key, the markers already on the
                    // map stay as they are.
                    if (success) {
                        JsonParser parser = new JsonParser();
                        JsonObject object = parser.parse(response.response).getAsJsonObject();
                        if (object.has("list")) {
                            JsonArray jsonArray = object.get("list").getAsJsonArray();
                            Type listType = new TypeToken<ArrayList<MerchantModel>>() {
                            }.getType();
                            List<MerchantModel> list = new Gson().
                                    fromJson(jsonArray, listType);
                            // Runs in onFinish, after onWorking has returned the response.
                            initMap(list);
                        }
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    // Sends the session id, the current cat_id, the location as strings, the saved
                    // city_id, a null argument, page and num; any category change goes through
                    // here again.
                    return MerchantController.getInstance().
                            getMerchantList(UserController.getInstance().
                                            getUserInfo(MapActivity.this.getApplicationContext()).
                                            member_session_id,
                                    cat_id, String.valueOf(model.lat),
                                    String.valueOf(model.lon),
                                    city_id,
                                    null,
                                    page,
                                    num
                            );

                }
            }.execute();
        }

    }

    private void initMap(List<MerchantModel> list) {
        // Clearing first makes each fetch replace the previous markers rather than add to them, so
        // switching category leaves only that category's merchants.
        mBaiduMap.clear();
        for (MerchantModel model : list) {
            // A merchant without coordinates gets no marker, since Double.parseDouble throws on it.
            if (StringUtils.isEmpty(model.latitude) || StringUtils.isEmpty(model.longitude)) continue;
            LatLng latLng = new LatLng(Double.parseDouble(model.latitude), Double.parseDouble(model.longitude));
            OverlayOptions overlayOptions = new MarkerOptions().position(latLng).draggable(false).icon(mBitmapDescriptor);
            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            // The model travels with the marker so the click listener can rebuild the info window
            // without another lookup.
            bundle.putSerializable("MerchantModel", model);
            marker.setExtraInfo(bundle);
        }
    }

    /**
     * 初始化地图状态，让用户的位置处于屏幕中心
     */
    private void initMapStatus() {
        // The location client is started on every call, including when no saved location exists.
        JiaYuClientApplication.mLocationClient.start();
        if (model == null) {
            return;
        }
        // Uses the location read in onCreate, so pressing iv_navi re-centres on that same point
        // rather than on a newer fix.
        LatLng lat = new LatLng(model.lat, model.lon);
        // Zoom 15 is applied together with the centre in one animated update.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(lat, 15.0f);
        mBaiduMap.animateMapStatus(u);
        MyLocationData data = new MyLocationData.Builder().longitude(lat.longitude).latitude(lat.latitude).direction(model.direction).accuracy(model.accuracy).build();
        //设置定位数据
        mBaiduMap.setMyLocationData(data);
    }

    private void initListener() {
        ivnavi.setOnClickListener(this);
        ivsift.setOnClickListener(this);
        // The marker listener has to be set here, after initialize has obtained mBaiduMap.
        mBaiduMap.setOnMarkerClickListener(myMarkerListener);
        ivsubjectall.setOnClickListener(this);
        ivsubjectgaizhuang.setOnClickListener(this);
        ivsubjectweixiu.setOnClickListener(this);
        ivsubjectzhuanshi.setOnClickListener(this);
        icsubjectmeirongmeirong.setOnClickListener(this);
    }

    /**
     * 开始导航
     *
     * @param model 设置终点
     */
    private void launchNavigator(MerchantModel model) {
        // Until the engine reports success, taps on the navigation row are ignored.
        if (!isSuccess) {
            return;
        }
        // 打包终点信息
        BNaviPoint endPoint = new BNaviPoint(Double.parseDouble(model.longitude),
                Double.parseDouble(model.latitude),
                model.address, BNaviPoint.CoordinateType.BD09_MC);
        // 打包起点信息
        BNaviPoint startPoint = new BNaviPoint(MapActivity.this.model.lon, MapActivity.this.model.lat, MapActivity.this.model.address, BNaviPoint.CoordinateType.BD09_MC);
        // The start point comes from the user's saved location and the end point from the tapped
        // merchant; both BNaviPoint constructors take longitude before latitude.
        mBaiduNaviManager.launchNavigator(this, startPoint, endPoint, 1,
                true, 1, new BaiduNaviManager.OnStartNavigationListener() {
                    @Override
                    public void onJumpToNavigator(Bundle bundle) {
                        // The navigation SDK supplies the bundle that BNavigatorActivity receives
                        // as its extras.
                        Intent intent = new Intent(MapActivity.this, BNavigatorActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onJumpToDownloader() {

                    }
                });
    }

    /**
     * 初始化导航引擎管理器
     */
    private void initBNaviEngineManager() {
        mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
            /**
             * 引擎初始化开始。
             */
            @Override
            public void engineInitStart() {
                DebugUtil.o("engineInitStart");
            }

            /**
             * 引擎初始化成功。
             */
            @Override
            public void engineInitSuccess() {
                DebugUtil.o("engineInitSuccess");
                // Written only on success; after engineInitFail the flag stays false and
                // navigation stays disabled.
                MapActivity.this.isSuccess = true;
            }

            /**
             * 引擎初始化失败。
             */
            @Override
            public void engineInitFail() {
                DebugUtil.o("engineInitFail");
            }
        };
        mBaiduNaviManager = BaiduNaviManager.getInstance();
        // Receives the storage path from getSdcardDir, which is null when external storage is not
        // mounted.
        mBaiduNaviManager.initEngine(this, getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {
            @Override
            public void onAuthResult(int resultCode, String aut_msg) {
            }
        });

    }

    /**
     * 获取SDCard目录，供初始化调用
     *
     * @return SDCard目录，未挂载时为null
     */
    private String getSdcardDir() {
        // Any state other than MEDIA_MOUNTED, read-only storage included, leads to the null
        // return.
        if (Environment.getExternalStorageState()
                .equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            DebugUtil.o(Environment.getExternalStorageDirectory().toString());
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * 添加maker的监听事件
     */
    private BaiduMap.OnMarkerClickListener myMarkerListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The model was placed under this key by initMap.
            final MerchantModel mapMerchantInfo = (MerchantModel) marker.getExtraInfo().get("MerchantModel");
            final View view = mInflater.inflate(R.layout.item_map_merchant, null);
            final ViewHolder holder = new ViewHolder(view);
            DebugUtil.o(mapMerchantInfo.header);
            Glide.with(getApplicationContext()).load(mapMerchantInfo.header).error(R.drawable.ic_merchant_default).into(holder.iv_header);
            holder.tv_merchant_address.setText(mapMerchantInfo.address);
            holder.tv_merchant_name.setText(mapMerchantInfo.merchant_name);
            LatLng ll = marker.getPosition();
            // Screen y grows downward, so subtracting 47 lifts the anchor above the marker icon; a
            // marker drawn at (200, 500) anchors the window at (200, 453), which is converted back
            // to a LatLng.
            Point p= mBaiduMap.getProjection().toScreenLocation(ll);
            p.y -= 47;
            LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
            final InfoWindow mInfoWindow = new InfoWindow(view, llInfo, 0);
            //显示InfoWindow
            mBaiduMap.showInfoWindow(mInfoWindow);
            // ll_navi is the tappable row inside the info window; the tap starts navigation to
            // this window's merchant.
            holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchNavigator(mapMerchantInfo);
                }
            });


            // Returning true reports the tap as handled by this listener.
            return true;
        }
    };

    /**
     * 初始化地图部分数据
     */
    private void initialize() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Required before setMyLocationData in initMapStatus has any effect on the map.
        mBaiduMap.setMyLocationEnabled(true);
        // 隐藏地图上的比例尺
        mMapView.showScaleControl(false);
        // 隐藏缩放控件
        mMapView.showZoomControls(false);
        ivnavi = (ImageView) findViewById(R.id.iv_navi);

        ivsift = (ImageView) findViewById(R.id.iv_sift);
        ivsubjectall = (ImageView) findViewById(R.id.iv_subject_all);
        ivsubjectgaizhuang = (ImageView) findViewById(R.id.iv_subject_gaizhuang);
        ivsubjectweixiu = (ImageView) findViewById(R.id.iv_subject_weixiu);
        ivsubjectzhuanshi = (ImageView) findViewById(R.id.iv_subject_zhuanshi);
        icsubjectmeirongmeirong = (ImageView) findViewById(R.id.ic_subject_meirong_meirong);

        llivgrop = (LinearLayout) findViewById(R.id.ll_iv_grop);
    }

    private BitmapDescriptor mBitmapDescriptor;
    private LocationModel model;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView's lifecycle is forwarded from the activity's onDestroy, onResume and
        // onPause.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Buttons found in initialize; each is routed to onClick by its view id.
     */
    private ImageView ivnavi;
    private ImageView ivsift;
    private ImageView ivsubjectall;
    private ImageView ivsubjectgaizhuang;
    private ImageView ivsubjectweixiu;
    private ImageView ivsubjectzhuanshi;
    private ImageView icsubjectmeirongmeirong;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_navi:
                initMapStatus();
                break;
            case R.id.iv_sift:
                // Only GONE turns into VISIBLE; VISIBLE or INVISIBLE both turn into GONE.
                if (llivgrop.getVisibility() == View.GONE) {
                    llivgrop.setVisibility(View.VISIBLE);
                } else {
                    llivgrop.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_subject_all:
                // An empty category is sent for "all", while the other buttons each send their own
                // fixed id, and every case refetches at once.
                cat_id = "";
                loadData();
                break;
            case R.id.iv_subject_gaizhuang:
                cat_id = "4";
                loadData();
                break;
            case R.id.iv_subject_weixiu:
                cat_id = "3";
                loadData();
                break;
            case R.id.iv_subject_zhuanshi:
                cat_id = "2";
                loadData();
                break;
            case R.id.ic_subject_meirong_meirong:
                cat_id = "1";
                loadData();
                break;
        }
    }

    public static class ViewHolder {
        private ImageView iv_header;
        private TextView tv_merchant_name;
        private TextView tv_merchant_address;
        private LinearLayout mLinearLayout;
        private ImageView iv_navi;


        /**
         * Finds the views of one item_map_merchant layout; the marker listener fills the header
         * image, name and address and listens on ll_navi.
         */
        public ViewHolder(View view) {
            iv_header = (ImageView) view.findViewById(R.id.iv_merchant_header);
            iv_navi = (ImageView) view.findViewById(R.id.iv_navi);
            tv_merchant_name = (TextView) view.findViewById(R.id.tv_merchant_name);
            tv_merchant_address = (TextView) view.findViewById(R.id.tv_merchant_address);
            mLinearLayout = (LinearLayout) view.findViewById(R.id.ll_navi);
        }
    }
}
