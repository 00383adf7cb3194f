/*
 * Lists car-service merchants near the user for one category, loaded ten at a time from
 * GoodsController.carServerList. Each row shows the merchant's service items, an add-to-cart
 * button per item and a button that starts Baidu navigation to the merchant. onCreate reads the
 * location, city and category_id argument once. onCreateView then sets up the pull-to-refresh
 * list, the row adapter and the navigation engine, and loads page 1. A CityModel event narrows the
 * query to an area and reloads. Navigation only launches after the engine's init callback has set
 * the isSuccess field, and cart additions are announced through EventBus.
 */
package com.norberen.jiayuclient.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.norberen.jiayuclient.controller.CartController;
import com.norberen.jiayuclient.controller.GoodsController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.AppEventModel;
import com.norberen.jiayuclient.persistence.CityModel;
import com.norberen.jiayuclient.persistence.GoodsItemModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.persistence.QuickWashSubjectModel;
import com.norberen.jiayuclient.ui.activity.BNavigatorActivity;
import com.norberen.jiayuclient.ui.activity.MerchantHomepageActivity;
import com.norberen.jiayuclient.ui.activity.ServerDetailActivity;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.RMBFormatUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CarBeautyFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView rlv;

    private List<MerchantModel> mMerchantModelList;
    private CommonAdapter mMerchantListAdapter;
    /**
     * Area filter sent with every request. It is replaced by the id of each non-null CityModel
     * event.
     */
    private String area_id = "";
    /**
     * One-based page number: a pull-down resets it, a pull-up increments it, and a failed or
     * impossible load-more rolls it back.
     */
    private int page = 1;
    private int num = 10;
    private String city_id;
    private LocationModel mLocationModel;
    private DrawerLayout mRelativeLayout;
    private String category_id;
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener;
    private BaiduNaviManager mBaiduNaviManager;
    /**
     * Set true only by engineInitSuccess. launchNavigator checks it and does nothing while it is
     * false, e.g. when navigate is tapped before engine init finishes.
     */
    boolean isSuccess;
    private String system_user_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle, since getArguments() is
        // dereferenced directly; a missing category_id key leaves category_id null. Location and
        // city are read once here, so loadData and launchNavigator use these values until the
        // fragment is recreated.
        EventBus.getDefault().register(this);
        mLocationModel = UserController.getInstance().getUserLoc(getActivity());
        city_id = UserController.getInstance().getCityId(getActivity());
        system_user_id = UserController.getInstance().getUserInfo(getActivity()).jid;
        mMerchantModelList = new ArrayList<MerchantModel>();
        category_id = getArguments().getString("category_id");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // the container.
        mRelativeLayout = (DrawerLayout) inflater.inflate(R.layout.fg_car_beauty, null);
        rlv = (PullToRefreshListView) mRelativeLayout.findViewById(R.id.rlv);

        rlv.setMode(PullToRefreshBase.Mode.BOTH);
        rlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData(false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadData(false, true);
            }
        });


        // The order matters: the adapter must exist before loadData notifies it, and engine init
        // starts here so it can finish before a navigate tap.
        initAdapter();
        initListner();
        initBNaviEngineManager();

        // Only this first load shows the loading indicator. Pull refreshes pass false.
        loadData(true, false);
        return mRelativeLayout;
    }

    private void initListner() {
    }

    private void initAdapter() {

        // convert runs for each bound row, possibly on a recycled view, so every bind resets the
        // row's child item views, the show-more label and its visibility.
        mMerchantListAdapter = new CommonAdapter<MerchantModel>(getActivity(), mMerchantModelList, R.layout.item_shop_merchant) {
            @Override
            public void convert(ViewHolder helper, final MerchantModel item) {
                // distance is shown as received, with the km unit string appended.
                helper.setText(R.id.tvDistance, item.distance + getString(R.string.unit_km));
                helper.setText(R.id.tvMerchantName, item.merchant_name);
                helper.setImageByUrlToRound(R.id.ivMerchantHeader, item.header);
                helper.setRating(R.id.rbRate, item.star);
                helper.setText(R.id.tvAddress, item.address);
                helper.setOnClickListener(R.id.tvNavi, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchNavigator(item);
                    }
                });
                helper.setOnClickListener(R.id.ivMerchantHeader, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), MerchantHomepageActivity.class);
                        i.putExtra("BUNDLE_MERCHANT_ID", item.merchant_id);
                        startActivity(i);
                    }
                });

                final LinearLayout parent = (LinearLayout) helper.getView(R.id.llChild);
                // Clearing first stops a recycled row from keeping the child item views of the
                // merchant it showed before.
                parent.removeAllViews();
                if (item.child != null) {
                    for (int i = 0; i < item.child.size(); i++) {
                        final QuickWashSubjectModel model = item.child.get(i);
                        View v = getActivity().getLayoutInflater().inflate(R.layout.item_child_quick_wash, null);
                        // finalI captures the loop index for the click handler, which looks the
                        // item up again in item.child to get its server_id.
                        final int finalI = i;
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), ServerDetailActivity.class);
                                intent.putExtra("SERVER_ID", item.child.get(finalI).server_id);
                                intent.putExtra("MERCHANT_ID", item.merchant_id);
                                startActivity(intent);
                            }
                        });
                        TextView tvSubjectName = (TextView) v.findViewById(R.id.tvSubjectName);
                        TextView tvIntro = (TextView) v.findViewById(R.id.tvIntro);
                        tvIntro.setSelected(true);
                        TextView tvPrice = (TextView) v.findViewById(R.id.tvPrice);
                        final TextView tvAdd = (TextView) v.findViewById(R.id.tvAdd);
                        LinearLayout llAdd = (LinearLayout) v.findViewById(R.id.llChat);
                        // Builds a cart item from this child's name, server id, price and intro
                        // and tries to add it under this merchant. Only an accepted item leads to
                        // the animation event.
                        llAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GoodsItemModel toSave = new GoodsItemModel();
                                toSave.name = model.name;
                                toSave.server_id = model.server_id;
                                toSave.price = model.price;
                                toSave.intro = model.intro;
                                boolean isSuccess = CarBeautyFragment.this.initCartCountAndPrice(item, toSave);
                                if (isSuccess) {
                                    AppEventModel appEventModel = new AppEventModel();
                                    appEventModel.key = "ADD_CART_SUCCESS_ANIM";
                                    Bundle bundle = new Bundle();
                                    // The screen position of the tapped llChat view (the click
                                    // parameter v, not the inflated row) is posted as floats under
                                    // TARGET_VIEW_X and TARGET_VIEW_Y in an AppEventModel keyed
                                    // ADD_CART_SUCCESS_ANIM.
                                    int[] location = new int[2];
                                    v.getLocationOnScreen(location);
                                    bundle.putFloat("TARGET_VIEW_X", location[0]);
                                    bundle.putFloat("TARGET_VIEW_Y", location[1]);
                                    appEventModel.data = bundle;
                                    EventBus.getDefault().post(appEventModel);
                                }
                            }
                        });
                        tvSubjectName.setText(model.name);
                        tvIntro.setText(model.intro);
                        // The price is formatted by RMBFormatUtil.getIntString with the currency
                        // symbol string.
                        tvPrice.setText(RMBFormatUtil.getIntString(model.price, getString(R.string.symbol_rmb)));
                        parent.addView(v);
                    }

                    // The label is reset on every bind because the toggle chooses its action by
                    // comparing this text, so the first tap on a fresh bind always expands.
                    helper.setText(R.id.tvShowMore, getString(R.string.show_more));
                    // The toggle appears only with more than two items, matching setChilds, which
                    // never touches the first two children. For example, three items show two plus
                    // the button.
                    if (item.child.size() > 2) {
                        helper.setVisibility(R.id.tvShowMore, View.VISIBLE);
                        helper.setOnClickListener(R.id.tvShowMore, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TextView tv = (TextView) view;
                                int show;
                                // If the label currently equals show_more, the tap expands and
                                // switches the label to hide_more. Any other label collapses and
                                // restores show_more.
                                if (tv.getText().equals(getString(R.string.show_more))) {
                                    tv.setText(R.string.hide_more);
                                    show = View.VISIBLE;
                                } else {
                                    tv.setText(R.string.show_more);
                                    show = View.GONE;
                                }
                                setChilds(parent, show);
                            }
                        });
                    } else {
                        helper.setVisibility(R.id.tvShowMore, View.GONE);
                    }
                } else {
                    helper.setVisibility(R.id.tvShowMore, View.GONE);
                }

                // Every bind ends collapsed, with children from index 2 on hidden, whatever state
                // the recycled row was left in.
                setChilds(parent, View.GONE);
            }
        };

        rlv.setAdapter(mMerchantListAdapter);
    }

    /**
     * Shows or hides children from index 2 on and never changes indices 0 and 1, calling
     * setVisibility only where the state differs. With five children and GONE, indices 2, 3 and 4
     * are hidden.
     */
    private void setChilds(LinearLayout parent, int show) {
        int size = parent.getChildCount();
        for (int i = 0; i < size; i++) {
            if (i > 1) {
                if (parent.getChildAt(i).getVisibility() != show) {
                    parent.getChildAt(i).setVisibility(show);
                }
            }
        }
    }

    /**
     * @param model
     * @return 是否成功
     */
    private boolean initCartCountAndPrice(MerchantModel merchantModel, GoodsItemModel model) {
        // When CartController.insertNewCartItem returns false, this shows the subject_exist toast
        // and returns false. On success it posts the plain String ADD_CART_SUCCESS, separate from
        // the AppEventModel the caller posts.
        boolean isSuccess = true;
        if (!CartController.getInstance().insertNewCartItem(getActivity(), merchantModel, model)) {
            ToastUtil.showToast(getActivity(), getString(R.string.subject_exist));
            isSuccess = false;
        } else {
            EventBus.getDefault().post("ADD_CART_SUCCESS");
        }
        return isSuccess;
    }

    @Override
    public void onClick(View view) {
    }

    //百度导航---------------------------------------------------------------------------------------

    private void initBNaviEngineManager() {
        // Each callback logs, and only engineInitSuccess also sets isSuccess. A failed init leaves
        // it false, so launchNavigator never starts navigation.
        mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
            @Override
            public void engineInitStart() {
                DebugUtil.o("engineInitStart");
            }

            @Override
            public void engineInitSuccess() {
                DebugUtil.o("engineInitSuccess");
                isSuccess = true;
            }

            @Override
            public void engineInitFail() {
                DebugUtil.o("engineInitFail");
            }
        };


        mBaiduNaviManager = BaiduNaviManager.getInstance();
        // The external storage path, or null when storage is not mounted, is passed to initEngine.
        // The auth callback only logs its message.
        mBaiduNaviManager.initEngine(getActivity(), getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {
            @Override
            public void onAuthResult(int status, String message) {
                DebugUtil.o(message);
            }
        });
    }

    private String getSdcardDir() {
        // Returns the external storage root only when its state equals MEDIA_MOUNTED, compared
        // without case. Any other state returns null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            DebugUtil.o(Environment.getExternalStorageDirectory().toString());
            return Environment.getExternalStorageDirectory().toString();
        }

        return null;
    }

    //百度导航---------------------------------------------------------------------------------------

    public void loadData(boolean showLoading, final boolean loadMore) {
        // Without a stored location no request is made. The GPS toast shows, a load-more rolls
        // page back, and the refresh indicator is stopped so the list does not keep spinning.
        if (mLocationModel == null) {
            ToastUtil.showToast(getActivity(), R.string.please_enable_gps);
            if (loadMore) page--;
            rlv.onRefreshComplete();
        } else {
            BaseNetworkTask baseNetworkTask = new BaseNetworkTask(getActivity(), showLoading) {

                @Override
                protected void onFinish(JiaYuHttpResponse httpResponse, boolean isSuccess) {
                    // isSuccess here is onFinish's own parameter, the request outcome, which hides
                    // the navigation field of the same name.
                    if (isSuccess) {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject object = jsonParser.parse(httpResponse.response).getAsJsonObject();

                        // Rows change only when the response has a "list" array. Without it, even
                        // a refresh keeps the old rows.
                        if (object.has("list")) {
                            JsonArray jsonArray = object.get("list").getAsJsonArray();

                            Type mType = new TypeToken<ArrayList<MerchantModel>>() {
                            }.getType();

                            List<MerchantModel> temp = new Gson().fromJson(jsonArray, mType);

                            if (!loadMore) {
                                mMerchantModelList.clear();
                            }

                            mMerchantModelList.addAll(temp);
                        }
                    } else if (loadMore) {
                        page--;
                    }

                    // The adapter is notified and the refresh completed on every outcome,
                    // including failure.
                    mMerchantListAdapter.notifyDataSetChanged();
                    rlv.onRefreshComplete();
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    // The query combines session, city, area filter, page, page size num, the
                    // location read in onCreate and category_id, so changing any of these fields
                    // before a load changes what comes back.
                    return GoodsController.getInstance().carServerList(
                            UserController.getInstance().getUserInfo(getActivity()).member_session_id,
                            city_id,
                            area_id,
                            page,
                            num,
                            mLocationModel.lon,
                            mLocationModel.lat,
                            category_id);
                }
            };

            baseNetworkTask.execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * A null event is ignored. Otherwise the area filter changes and the list reloads from page 1,
     * replacing the current rows.
     */
    public void onEventMainThread(CityModel model) {
        if (model != null) {
            area_id = model.id;
            page = 1;
            loadData(false, false);
        }
    }

    private void launchNavigator(MerchantModel model) {
        // There are three outcomes: no stored location shows the GPS toast; a ready engine with
        // non-empty merchant coordinates launches navigation; anything else does nothing and shows
        // no message.
        if (mLocationModel == null) {
            ToastUtil.showToast(getActivity(), R.string.please_enable_gps);
        } else if (isSuccess && !StringUtils.isEmpty(model.longitude) && !StringUtils.isEmpty(model.latitude)) {
            // longitude and latitude are strings. A non-numeric value throws here. Both
            // points are given as BD09_MC, longitude first.
            BNaviPoint endPoint = new BNaviPoint(Double.parseDouble(model.longitude), Double.parseDouble(model.latitude), model.address, BNaviPoint.CoordinateType.BD09_MC);
            // The start point is the location read once in onCreate, not a new fix.
            BNaviPoint startPoint = new BNaviPoint(mLocationModel.lon, mLocationModel.lat, mLocationModel.address, BNaviPoint.CoordinateType.BD09_MC);
            mBaiduNaviManager.launchNavigator(getActivity(),
                    startPoint, endPoint, 1,
                    true, 1,
                    new BaiduNaviManager.OnStartNavigationListener() {
                        @Override
                        public void onJumpToNavigator(Bundle bundle) {
                            DebugUtil.o("onJumpToNavigator");
                            Intent intent = new Intent(getActivity(), BNavigatorActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                        @Override
                        public void onJumpToDownloader() {

                        }
                    });
        }
    }


}
