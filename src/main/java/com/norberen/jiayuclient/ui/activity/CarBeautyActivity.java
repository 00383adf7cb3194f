/*
 * Shows shop categories as swipeable tabs, with a bottom bar for cart count and total and a side
 * drawer listing cities. onCreate reads the user's location, user id and city id, then calls
 * initialize, initAdapter, loadCitys and initListener in that order, because each step uses views
 * or fields set by the one before. Later updates arrive over EventBus. A cart-added string
 * refreshes the bottom bar, a location-success string reloads the cities, and an animation event
 * goes through a Handler that flies a badge toward the cart icon. Picking a city posts it on
 * EventBus and closes the drawer.
 */
package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.CartController;
import com.norberen.jiayuclient.controller.GoodsController;
import com.norberen.jiayuclient.controller.MerchantController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.core.JiaYuClientApplication;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.AppEventModel;
import com.norberen.jiayuclient.persistence.CityModel;
import com.norberen.jiayuclient.persistence.GoodsItemModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.ShopCategoryModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.CarBeautyFragmentAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.SlidingTabLayout;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.RMBFormatUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CarBeautyActivity extends BaseActivity implements View.OnClickListener {

    private SlidingTabLayout slidingTabLayout;
    private ViewPager vp;
    private CarBeautyFragmentAdapter mCarBeautyFragmentAdapter;
    /**
     * Shop categories read once in onCreate. They must be loaded before initialize, which hands
     * them to the fragment adapter that backs the tabs.
     */
    private List<ShopCategoryModel> mDataSet;

    private TextView tvSubmit;//提交订单
    private TextView tvTotalMoney;//支付金额

    private DrawerLayout mDrMenu;
    private TextView tvRePosition;
    private TextView tvLocCity;
    private ListView areaList;
    private LinearLayout llDrawer;
    /**
     * Created empty in initialize. loadCitys then clears and refills this same list in place
     * instead of replacing it, and notifies the adapter afterwards.
     */
    private List<CityModel> mCityModelList;
    private CommonAdapter mCityAdapter;

    private RelativeLayout rlCount;//数量容器
    private TextView tvCount;//数量

    private LocationModel mLocationModel;
    private ImageView ivFloatBadger;
    private ImageView ivCartBadger;
    private String system_user_id;
    /**
     * City id used by loadCitys; when it is empty no request is made. It is replaced whenever a
     * LOCATION_SUCCESS event arrives.
     */
    private String city_id;
    private ImageView ivCart;
    /**
     * Last nonzero cart count stored by fillBottom; it is not reset when the cart becomes empty.
     */
    private double item_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any other setup so early events are not missed; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        mLocationModel = UserController.getInstance().getUserLoc(getApplicationContext());
        system_user_id=UserController.getInstance().getUserInfo(getApplicationContext()).jid;
        city_id=UserController.getInstance().getCityId(getApplicationContext());
        // The right-hand title text toggles the filter drawer, opening it when closed and closing
        // it when open.
        getTitleBar().setTitle(R.string.homepage_car_meirong).setRightImageViewRes(R.drawable.ic_filtrate).setRightTextViewRes(R.string.filtrate).
                setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDrMenu.isDrawerOpen(llDrawer)) {
                            mDrMenu.closeDrawers();
                        } else {
                            mDrMenu.openDrawer(llDrawer);
                        }
                    }
                });
        mDataSet = GoodsController.getInstance().getShopCategory(getApplicationContext());
        initialize();
        // Must run after initialize, since areaList and mCityModelList are only created there.
        initAdapter();
        // Needs mCityAdapter from initAdapter, because the finished request notifies it.
        loadCitys();
        initListener();
    }

    private void initAdapter() {
        mCityAdapter = new CommonAdapter<CityModel>(this, mCityModelList, R.layout.item_merchent_child) {
            @Override
            public void convert(ViewHolder helper, CityModel item) {
                helper.setText(R.id.tvChild, item.name);
            }
        };
        areaList.setAdapter(mCityAdapter);
    }

    private void initListener() {
        tvRePosition.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvTotalMoney.setOnClickListener(this);
        tvLocCity.setOnClickListener(this);
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The picked CityModel is posted to other subscribers, taken by its position in
                // the same list the adapter shows.
                EventBus.getDefault().post(mCityModelList.get(i));
                mDrMenu.closeDrawers();
            }
        });
    }

    /**
     * Takes Object, so it is called for every posted event type. Only the two strings and one
     * AppEventModel key below lead to any action; all other events are ignored.
     */
    public void onEventMainThread(Object o) {
        if (o instanceof String) {
            if ("ADD_CART_SUCCESS".equals(o)) {
                fillBottom();
            }
            if ("LOCATION_SUCCESS".equals(o)) {
                mLocationModel = UserController.getInstance().getUserLoc(getApplicationContext());
                tvLocCity.setText(mLocationModel.city);
                // The city id is derived from the located city name, and the drawer's city list is
                // then fetched again for it.
                city_id=UserController.getInstance().modCityID(mLocationModel.city,getApplicationContext());
                DebugUtil.o(city_id);
                loadCitys();
            }
        } else if (o instanceof AppEventModel) {
            if ("ADD_CART_SUCCESS_ANIM".equals(((AppEventModel) o).key)) {
                Bundle bundle = ((AppEventModel) o).data;
                // The animation bundle is handed to the Handler; handleMessage does not read
                // message.what.
                Message message = new Message();
                message.what = 0;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Plays the add-to-cart animation. ivFloatBadger moves from the target coordinates in the
     * bundle to the cart badge's screen position, ending 2.5 badge heights above it, and its alpha
     * goes 0 to 1 to 1 to 0 over 350 ms. For example, with a badge 20 px tall and the cart badge
     * at y 1000, the float ends at y 950.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            //目标View的X轴坐标
            float targetViewX = bundle.getFloat("TARGET_VIEW_X");
            //目标View的Y轴坐标
            float targetViewY = bundle.getFloat("TARGET_VIEW_Y");
            AnimatorSet animatorSet = new AnimatorSet();
            int[] pointBadge = new int[2];
            ivFloatBadger.setVisibility(View.VISIBLE);
            ivCartBadger.getLocationOnScreen(pointBadge);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(ivFloatBadger, "translationX", targetViewX, pointBadge[0]),
                    ObjectAnimator.ofFloat(ivFloatBadger, "translationY", targetViewY, pointBadge[1] - ivFloatBadger.getHeight() * 2.5f),
                    ObjectAnimator.ofFloat(ivFloatBadger, "alpha", 0, 1, 1, 0)
            );
            //设置一个加速和减速的插值运算
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.setDuration(350).start();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.ac_common_pager_tab_drawer;
    }

    private void initialize() {
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        vp = (ViewPager) findViewById(R.id.vp);
        mCarBeautyFragmentAdapter = new CarBeautyFragmentAdapter(getSupportFragmentManager(), mDataSet);
        vp.setAdapter(mCarBeautyFragmentAdapter);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.jy_orange));
        slidingTabLayout.setCustomTabView(R.layout.cp_stl_textview_s, R.id.tvTab);
        slidingTabLayout.setViewPager(vp);
        // Returns false so touches still reach the tab layout's own handling.
        slidingTabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);

        tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
        rlCount = (RelativeLayout) findViewById(R.id.rlCount);
        tvCount = (TextView) findViewById(R.id.tvCount);
        // Kept hidden until fillBottom finds at least one item in the cart.
        rlCount.setVisibility(View.GONE);

        mDrMenu = (DrawerLayout) findViewById(R.id.dlMenu);
        tvLocCity = (TextView) findViewById(R.id.tvLocCity);
        ivFloatBadger = (ImageView) findViewById(R.id.ivFloatBadger);
        ivCartBadger = (ImageView) findViewById(R.id.ivCartBadger);
        if (mLocationModel != null)
            tvLocCity.setText(mLocationModel.city);
        tvRePosition = (TextView) findViewById(R.id.tvRePosition);
        areaList = (ListView) findViewById(R.id.areaList);
        llDrawer = (LinearLayout) findViewById(R.id.llDrawer);
        tvRePosition.setOnClickListener(this);

        mCityModelList = new ArrayList<>();
        // With null nothing is inserted, so this only fills the bottom bar from the current cart.
        initCartCountAndPrice(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmit:
                // The submit button asks another screen to show the cart, then closes this one.
                EventBus.getDefault().post("SHOW_SHOP_CART_FRAGMENT");
                finish();
                break;
            case R.id.tvRePosition:
                JiaYuClientApplication.mLocationClient.start();
                break;
        }
    }

    private void loadCitys() {

        // With no city id there is no request, and the drawer list stays as it was.
        if (!StringUtils.isEmpty(city_id)) {
            BaseNetworkTask baseNetworkTask = new BaseNetworkTask(false) {
                @Override
                protected void onFinish(JiaYuHttpResponse jiaYuHttpResponse, boolean success) {
                    if (success) {

                        DebugUtil.o("CityList");
                        DebugUtil.o(jiaYuHttpResponse.response);
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(jiaYuHttpResponse.response).getAsJsonObject();
                        // If the response has no "list" key, the old entries stay, but the adapter
                        // is still notified.
                        if (jsonObject.has("list")) {
                            Type listType = new TypeToken<ArrayList<CityModel>>() {
                            }.getType();
                            JsonArray listarr = jsonObject.get("list").getAsJsonArray();
                            List<CityModel> listData = new Gson().fromJson(listarr, listType);
                            mCityModelList.clear();
                            mCityModelList.addAll(listData);
                        }
                        mCityAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return MerchantController.getInstance()
                            .getCity(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id,city_id);
                }
            };
            baseNetworkTask.execute();
        }

    }

    /**
     * With a model, the item is inserted into the cart first. A failed insert shows the "already
     * exists" toast and returns early, so the bottom bar is not refreshed.
     */
    private void initCartCountAndPrice(GoodsItemModel mGoodsItemModel) {
        if (mGoodsItemModel != null) {
            boolean insertSuccess = CartController.getInstance().insertNewCartItem(getApplicationContext(), null, mGoodsItemModel);
            if (!insertSuccess) {
                ToastUtil.showToast(getApplicationContext(), getString(R.string.subject_exist));
                return;
            }
        }
        fillBottom();
    }

    private void fillBottom() {
            // As read below, index 0 holds the total price and index 1 the item count.
            double[] numNPrice = CartController.getInstance().getCartNumNPrice(getApplicationContext());
            if (numNPrice[1] != 0) {
                rlCount.setVisibility(View.VISIBLE);
                item_count =numNPrice[1];
                // The count is cast to int for display, so 3.0 shows as "3".
                tvCount.setText(String.valueOf((int) item_count));
                tvTotalMoney.setText(getString(R.string.lbl_total_price) + RMBFormatUtil.getDoubleString(numNPrice[0]));
            } else {
                // For an empty cart the total reads zero plus the currency unit, and the count
                // badge is hidden.
                tvTotalMoney.setText(getString(R.string.lbl_total_price) + "0" + getString(R.string.unit_rmb));
                rlCount.setVisibility(View.GONE);
            }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
