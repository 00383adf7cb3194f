/*
 * A three-step car picker: it lists brands, then the series of the chosen brand, then the versions
 * of the chosen series. All three levels come from one backend call, getBrandList, keyed by
 * current_pid: "0" for brands, a brand id for its series, a series id for its versions. Each list
 * click sets current_pid and calls loadData, whose onFinish fills the list for the requested
 * DataType and switches which panels are visible. The threadIsRunning flag allows one request at a
 * time. The final pick either returns a CarModel to the caller (when CAR_ID was passed) or, after
 * a confirm dialog, adds the car through addCar.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.CarController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.BrandModel;
import com.norberen.jiayuclient.persistence.CarModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.dialog.CommonAlertDialog;
import com.norberen.jiayuclient.utils.CircleTransform;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.DeviceUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @describe 选择车辆品牌的activity
 */
public class BrandListActivity extends BaseActivity {
    /**
     * Passed in as the "CAR_ID" extra; when non-empty, the final pick is returned as an activity
     * result instead of creating a new car.
     */
    private String car_id;
    /**
     * Each list is the object its adapter was built with, so the lists are refilled with
     * clear/addAll and never reassigned; a new list would not be seen by the adapter.
     */
    private List<BrandModel> mDataSet;
    private CommonAdapter mCommonAdapter;
    private ListView listbrand;
    private List<BrandModel> mCarModelList;
    private CommonAdapter mCarModelAdapter;
    private List<BrandModel> mCarVersionList;
    private CommonAdapter mCarVersionAdapter;
    private Animation right_to_left;
    private int width;
    /**
     * Parent id sent with every list request: "0" asks for brands, and a brand or series id asks
     * for its children. It is read on the worker thread when onWorking runs, so it must be set
     * before loadData is called.
     */
    private String current_pid = "0";
    /**
     * Set before a list or add-car request starts and cleared first thing in onFinish, success or
     * not. While it is set, a new request is rejected with a toast and never queued.
     */
    private boolean threadIsRunning;

    private ListView listCarModel;
    private LinearLayout llCarType;
    private TextView tvBrandName;
    private ImageView mImageView;
    private TextView tvBrandNameAndType;
    private ImageView ivBrandIcon;
    // 当前显示的数据类型
    private DataType currentType = DataType.carBrand;
    private LinearLayout llCarVersion;
    private ListView listCarVersion;
    // 选中的
    private String brand_id, carsview_id, model_id, car_view, brand, model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Half the screen width; initialize uses it as the left margin of the series panel, so
        // this must run before initialize.
        width = DeviceUtil.getScreenSize(getApplicationContext())[0] / 2;
        right_to_left = AnimationUtils.loadAnimation(this, R.anim.tl_in_right_to_half_left);
        car_id = getIntent().getStringExtra("CAR_ID");
        getTitleBar().setTitle(R.string.brand).setOnClickListener(TitleBar.TITLEBAR_LEFT_IMAGEVIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentType changes only when a series or version response arrives, so while
                // such a request is pending, back still finishes the activity.
                if (currentType == DataType.carBrand) {
                    finish();
                } else {
                    // 显示品牌列表
                    currentType = DataType.carBrand;
                    // Resets to the root id so that the reload below asks for brands again; the
                    // series and version panels are hidden at the same time.
                    current_pid = "0";
                    loadData(false, DataType.carBrand);
                    llCarType.setVisibility(View.GONE);
                    listbrand.setVisibility(View.VISIBLE);
                    llCarVersion.setVisibility(View.GONE);
                }
            }
        });
        // The lists must exist before initAdapter binds them, and initialize must find the views
        // before initAdapter attaches adapters to them.
        mDataSet = new ArrayList<>();
        mCarModelList = new ArrayList<>();
        mCarVersionList = new ArrayList<>();
        initialize();
        initAdapter();
        initListener();
        loadData(true, DataType.carBrand);
    }

    private void initListener() {
        listbrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // fillUi sets current_pid again and stores the brand id and name, then asks for
                // this brand's series.
                current_pid = mDataSet.get(position).id;
                fillUi(mDataSet.get(position));
            }
        });

        listCarModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The series name is kept for the header text and for the final summary, and its
                // id becomes the parent id for the version request.
                car_view = mCarModelList.get(position).name;
                carsview_id = mCarModelList.get(position).id;
                current_pid = carsview_id;
                fillCarVersion();
                loadData(true, DataType.carVersion);
            }
        });
        listCarVersion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                model = mCarVersionList.get(position).name;
                model_id = mCarVersionList.get(position).id;
                // With a CAR_ID, the chosen brand, series and version names and ids are packed
                // into a CarModel and sent back with RESULT_OK.
                if (!StringUtils.isEmpty(car_id)) {
                    CarModel carModel = new CarModel();
                    carModel.brand_name = brand;
                    carModel.brand_id = brand_id;
                    carModel.view_name = car_view;
                    carModel.carsview_id = carsview_id;
                    carModel.model_name = model;
                    carModel.model_id = model_id;
                    Intent i = new Intent();
                    i.putExtra("CarModel", carModel);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    // 添加车子
                    String content = getString(R.string.brand_with_tail) + brand + "\n" +
                            getString(R.string.car_view_with_tail) + car_view + "\n" +
                            getString(R.string.car_model_with_tail) + model;
                    // The dialog shows the brand, series and version, each on its own line. Only a
                    // positive answer (passive true) goes on to addCar with the loading view
                    // shown.
                    new CommonAlertDialog(BrandListActivity.this, R.string.confirm_car_info, content, new CommonAlertDialog.OnChoisenListener() {
                        @Override
                        public void onResult(boolean passive) {
                            if (passive) {
                                addCar(true);
                            }
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * 添加新车到自己名下
     *
     * @param showLoading 是否显示加载动画
     */
    private void addCar(final boolean showLoading) {
        // A busy flag blocks a second add while any request, including a list load, is still
        // running.
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
        } else {
            // When the selected ids are reported empty, nothing is sent and only a debug log is
            // written.
            if (StringUtils.isEmpty(brand_id, carsview_id, model_id)) {
                DebugUtil.o("not catch error");
            } else {
                DebugUtil.e("model_id=" + model_id);
                threadIsRunning = true;
                new BaseNetworkTask(getLoadingView(), this, showLoading) {
                    @Override
                    protected JiaYuHttpResponse onWorking() {
                        return CarController.getInstance().addCar(UserController.getInstance().getUserInfo(BrandListActivity.this.getApplicationContext()).member_session_id,
                                brand_id, carsview_id, model_id, null);
                    }

                    @Override
                    protected void onFinish(JiaYuHttpResponse httpResponse, boolean isSucceed) {
                        // The flag is cleared before the success check, so a failed add can be
                        // tried again. On success the other screens are told through the EventBus
                        // string "ADD_CAR_SUCCESS" and this activity closes.
                        threadIsRunning = false;
                        if (isSucceed) {
                            ToastUtil.showToast(BrandListActivity.this.getApplicationContext(), R.string.add_car_success);
                            EventBus.getDefault().post("ADD_CAR_SUCCESS");
                            BrandListActivity.this.finish();
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * 请求数据
     *
     * @param showLoading 是否显示加载动画
     * @param dataType    此次请求为哪个对应类型的汽车
     */
    private void loadData(final boolean showLoading, final DataType dataType) {
        // The loading view is never shown for list loads, because false is always passed to
        // BaseNetworkTask whatever showLoading says.
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
        } else {
            threadIsRunning = true;
            new BaseNetworkTask(getLoadingView(), this, false) {
                @Override
                protected void onFinish(JiaYuHttpResponse httpResponse, boolean isSucceed) {
                    threadIsRunning = false;
                    if (isSucceed) {
                        JsonParser parser = new JsonParser();
                        // The response is read as a JSON object. Lists are taken only from its
                        // "list" array; without that key nothing changes on screen.
                        JsonObject object = parser.parse(httpResponse.response).getAsJsonObject();
                        if (object.has("list")) {
                            Type type = new TypeToken<ArrayList<BrandModel>>() {
                            }.getType();
                            JsonArray jsonArray = object.get("list").getAsJsonArray();
                            List<BrandModel> listData = new Gson().fromJson(jsonArray, type);
                            // 1. 如果是请求品牌，则按首字母分组后填写到mDataSet
                            if (dataType == DataType.carBrand) {
                                List<BrandModel> arrayList = new ArrayList<>();

                                // Groups brands by first letter. It relies on the server sending
                                // them sorted by fletter, and each run of equal letters keeps the
                                // letter only on its first item. For fletters A, A, B, C, C the
                                // items become A, "", B, C, "", so the adapter shows a letter
                                // header on the first, third and fourth rows only.
                                arrayList.add(listData.get(0));
                                mDataSet.clear();
                                String currentFLetter = listData.get(0).fletter;
                                for (int i = 1; i < listData.size(); i++) {
                                    // 与当前首字母相同，则清空首字母后添加到arrayList
                                    if (listData.get(i).fletter.equals(currentFLetter)) {
                                        // Clearing fletter changes the parsed object itself; the
                                        // blank value is what tells the brand adapter to hide the
                                        // letter header.
                                        BrandModel brandModelWithoutFlatter = listData.get(i);
                                        brandModelWithoutFlatter.fletter = "";
                                        arrayList.add(brandModelWithoutFlatter);
                                    } else {
                                        currentFLetter = listData.get(i).fletter;
                                        arrayList.add(listData.get(i));
                                    }
                                }

                                mDataSet.addAll(arrayList);
                                mCommonAdapter.notifyDataSetChanged();
                            }// 2. 如果是请求车系，则数据直接填写到mCarModelList
                            if (dataType == DataType.carModel) {
                                // currentType is set here, not at click time, so the back button
                                // only leaves the series level once the series have actually
                                // arrived.
                                currentType = DataType.carModel;
                                mCarModelList.clear();
                                mCarModelList.addAll(listData);
                                mCarModelAdapter.notifyDataSetInvalidated();
                                // The series panel sits over the right half of the screen, because
                                // of the margin set in initialize, and slides in from the right
                                // while the brand list stays visible on the left.
                                llCarType.startAnimation(right_to_left);
                                llCarType.setVisibility(View.VISIBLE);
                            }
                            // 3. 如果是请求车型，则数据直接填写到mCarVersionList
                            if (dataType == DataType.carVersion) {
                                // At the version level both the brand list and the series panel
                                // are hidden, and the version panel takes the whole screen.
                                currentType = DataType.carVersion;
                                // 把车系选择赶紧隐藏
                                llCarType.setVisibility(View.GONE);
                                // 把品牌选择也隐藏起来
                                listbrand.setVisibility(View.GONE);
                                // 显示车型选择
                                llCarVersion.setVisibility(View.VISIBLE);
                                mCarVersionList.clear();
                                mCarVersionList.addAll(listData);
                                mCarVersionAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    // Brands, series and versions all come from the same call; only current_pid
                    // decides which level the server returns.
                    return CarController.getInstance().getBrandList(UserController.getInstance().getUserInfo(BrandListActivity.this.getApplicationContext()).member_session_id, current_pid);
                }
            }.execute();
        }
    }

    private void fillUi(BrandModel brandModel) {
        if (brandModel != null) {
            tvBrandName.setText(brandModel.name);
            // The brand icon is loaded as a circle into both the series-panel header and the
            // version-panel header.
            Glide.with(this).load(brandModel.icon).placeholder(R.drawable.ic_default_header)
                    .centerCrop().transform(new CircleTransform(this)).into(mImageView);
            Glide.with(this).load(brandModel.icon).placeholder(R.drawable.ic_default_header)
                    .centerCrop().transform(new CircleTransform(this)).into(ivBrandIcon);
            // Stored brand id and name are later copied into the CarModel result or sent with the
            // add-car request.
            current_pid = brandModel.id;
            brand_id = brandModel.id;
            brand = brandModel.name;
            loadData(true, DataType.carModel);
        }
    }

    private void fillCarVersion() {
        // Builds the version header as "brand-series" from the brand name already shown in
        // tvBrandName and the series just picked.
        tvBrandNameAndType.setText(tvBrandName.getText() + "-" + car_view);
    }

    private void initAdapter() {
        mCommonAdapter = new CommonAdapter<BrandModel>(this, mDataSet, R.layout.item_brand) {
            @Override
            public void convert(ViewHolder helper, BrandModel item) {
                // Rows are recycled, so the letter header is hidden on every bind and shown again
                // only for items that kept a non-empty fletter after grouping.
                helper.setVisibility(R.id.tv_letter, View.GONE);
                helper.setText(R.id.tv_brand_name, item.name);
                helper.setImageByUrlToRound(R.id.iv_brand_icon, item.icon);
                if (!StringUtils.isEmpty(item.fletter)) {
                    helper.setVisibility(R.id.tv_letter, View.VISIBLE);
                    helper.setText(R.id.tv_letter, item.fletter);
                }
            }
        };
        listbrand.setAdapter(mCommonAdapter);
        mCarModelAdapter = new CommonAdapter<BrandModel>(this, mCarModelList, R.layout.item_car_model) {
            @Override
            public void convert(ViewHolder helper, BrandModel item) {
                helper.setText(R.id.tvCarModel, item.name);
            }
        };
        listCarModel.setAdapter(mCarModelAdapter);
        mCarVersionAdapter = new CommonAdapter<BrandModel>(this, mCarVersionList, R.layout.item_car_model) {
            @Override
            public void convert(ViewHolder helper, BrandModel item) {
                helper.setText(R.id.tvCarModel, item.name);
                // The version rows use the series layout but hide its icon; INVISIBLE keeps the
                // icon's space, so both lists line up the same way.
                helper.setVisibility(R.id.iv_brand_icon, View.INVISIBLE);
            }
        };
        listCarVersion.setAdapter(mCarVersionAdapter);
    }


    @Override
    public int getLayoutId() {
        return R.layout.ac_brand_list;
    }

    private void initialize() {
        tvBrandName = (TextView) findViewById(R.id.tv_brand_name);
        mImageView = (ImageView) findViewById(R.id.iv_brand_icon);
        listbrand = (ListView) findViewById(R.id.list_brand);
        listCarModel = (ListView) findViewById(R.id.listCarType);
        listCarVersion = (ListView) findViewById(R.id.listCarVersion);
        tvBrandNameAndType = ((TextView) findViewById(R.id.tvBrandNameAndType));
        ivBrandIcon = ((ImageView) findViewById(R.id.ivBrandIcon));
        llCarType = ((LinearLayout) findViewById(R.id.llCarType));
        // The left margin of half the screen width places the series panel on the right half, next
        // to the brand list.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(width, 0, 0, 0);
        llCarType.setLayoutParams(params);
        llCarVersion = (LinearLayout) findViewById(R.id.llCarVersion);
    }


    /**
     * Picker levels: carBrand for the brand list, carModel for a brand's series and carVersion for
     * a series' versions.
     */
    enum DataType {
        carBrand, carModel, carVersion
    }
}
