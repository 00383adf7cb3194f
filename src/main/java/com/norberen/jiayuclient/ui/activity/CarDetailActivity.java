/*
 * Shows one saved car and lets the user change its plate number, frame number and brand or model,
 * or delete it. onCreate loads the plate prefixes from an array resource, then sets up views, the
 * prefix grid and listeners, and finally requests the car's details by the id passed in. fillUi
 * splits the stored plate into a prefix and the rest. Saving and deleting share threadIsRunning,
 * so neither starts while the other is running. On success each posts a string on EventBus and
 * finishes. Tapping the car info row opens BrandListActivity for a result, and the brand, series
 * and model it returns replace those in the loaded model.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.CarController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.CarModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*车辆详情*/
public class CarDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the incoming car id; the same key carries it on to BrandListActivity.
     */
    public static final String CAR_ID = "CAR_ID";
    /**
     * Request code checked in onActivityResult to recognise the brand picker's result.
     */
    private static final int REQUEST = 10087;


    //车辆头像
    private ImageView ivCustomerAvatar;
    //车辆品牌
    private TextView tvCarType;
    //车辆型号
    private TextView tvCarDetail;
    //汽车条目
    private ImageView ivSelectCar;
    private String car_id;
    private CarModel mCarModel;
    private RelativeLayout rlcarinfo;
    private TextView tvsave;
    private ImageView iv_question;
    private EditText etcarno;
    private EditText etcarjiano;
    private ImageView iv_about_listence;
    private List<String> car_prefix;
    private CheckBox chlbcarno;
    private GridView mGridView;
    private CommonAdapter mCommonAdapter;
    /**
     * Set true when a delete or save request starts and cleared in its onFinish. While it is true,
     * another tap only shows the "network busy" toast.
     */
    private boolean threadIsRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        car_id = getIntent().getStringExtra(CAR_ID);
        // Capacity 10 is only a starting size; the list takes every entry in the resource array.
        car_prefix = new ArrayList<>(10);
        String[] perfixstr = getResources().getStringArray(R.array.car_prefix);
        for (String str : perfixstr) {
            car_prefix.add(str);
        }
        getTitleBar().setTitle(R.string.car_detail).setRightTextViewRes(R.string.delete_car).setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delCar(true);
            }
        });
        initialize();
        initAdapter();
        initListener();
        // Runs last because fillUi writes into views found in initialize.
        loadData(true);
    }

    private void initAdapter() {
        mCommonAdapter = new CommonAdapter<String>(this, car_prefix, R.layout.item_prifix) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.tv_car_prefix, item);
            }
        };
        mGridView.setHorizontalSpacing(5);
        mGridView.setVerticalSpacing(5);
        mGridView.setAdapter(mCommonAdapter);
    }

    private void initListener() {
        tvsave.setOnClickListener(this);
        iv_question.setOnClickListener(this);
        iv_about_listence.setOnClickListener(this);
        chlbcarno.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen prefix becomes the checkbox text, and modCar puts it in front of the
                // typed plate.
                chlbcarno.setText(car_prefix.get(i));
                mGridView.setVisibility(View.GONE);
            }
        });
        // Touching either text field hides the prefix grid. It returns false so the field still
        // gets focus and the keyboard.
        etcarjiano.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGridView.setVisibility(View.GONE);
                return false;
            }
        });
        etcarno.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGridView.setVisibility(View.GONE);
                return false;
            }
        });
        rlcarinfo.setOnClickListener(this);
    }

    private void loadData(boolean isCancelAble) {
        // With no car id nothing is fetched and mCarModel stays null, which also makes modCar do
        // nothing.
        if (!StringUtils.isEmpty(car_id)) {
            new BaseNetworkTask(getLoadingView(), this, isCancelAble) {
                @Override
                protected void onFinish(JiaYuHttpResponse jiaYuHttpResponse, boolean success) {
                    if (success) {
                        mCarModel = CarModel.fromJson(jiaYuHttpResponse.response);
                        fillUi();
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return CarController.getInstance().getCarDetail(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, car_id);
                }
            }.execute();
        }
    }

    private void fillUi() {
        if (mCarModel != null) {
            Glide.with(getApplicationContext()).load(mCarModel.icon).error(R.drawable.ic_place_holder).into(ivCustomerAvatar);
            tvCarType.setText(mCarModel.brand_name);
            tvCarDetail.setText(mCarModel.model_name);
            etcarjiano.setText(mCarModel.frame_number);
            if (!StringUtils.isEmpty(mCarModel.car_number)) {
                // car_ary[1] is read inside the try block, so if the split gives fewer than two
                // parts the exception is only logged. If the second part is empty, the first
                // prefix from the list is shown and the number field is left as it is.
                String car_ary[] = StringUtils.cutOff(mCarModel.car_number);
                try {
                    if (StringUtils.isEmpty(car_ary[1])) {
                        chlbcarno.setText(car_prefix.get(0));
                    } else {
                        etcarno.setText(car_ary[1]);
                        chlbcarno.setText(car_ary[0]);
                        DebugUtil.o(car_ary[1]);
                    }
                }catch (Exception e){
                    DebugUtil.e(e.toString());
                }
            }
        }
    }

    private void delCar(boolean isCancelAble) {
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
        } else if (!StringUtils.isEmpty(car_id)) {
            threadIsRunning = true;
            new BaseNetworkTask(getLoadingView(), this, isCancelAble) {
                @Override
                protected void onFinish(JiaYuHttpResponse jiaYuHttpResponse, boolean success) {
                    threadIsRunning = false;
                    if (success) {
                        ToastUtil.showToast(getApplicationContext(), R.string.delete_car_success);
                        // Posts DELETE_CAR_SUCCESS for other subscribers and closes the screen. On
                        // failure the flag is cleared and the screen stays open.
                        EventBus.getDefault().post("DELETE_CAR_SUCCESS");
                        finish();
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return CarController.getInstance().delCar(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, car_id);
                }
            }.execute();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_car_detail;
    }

    private void initialize() {
        ivCustomerAvatar = (ImageView) findViewById(R.id.ivCustomerAvatar);
        tvCarType = (TextView) findViewById(R.id.tvCarType);
        tvCarDetail = (TextView) findViewById(R.id.tvCarDetail);
        ivSelectCar = (ImageView) findViewById(R.id.ivSelectCar);
        rlcarinfo = (RelativeLayout) findViewById(R.id.rl_car_info);
        chlbcarno = (CheckBox) findViewById(R.id.ch_lb_car_no);
        etcarno = (EditText) findViewById(R.id.et_car_no);
        etcarjiano = (EditText) findViewById(R.id.et_car_jia_no);
        tvsave = (TextView) findViewById(R.id.tv_save);
        iv_question = (ImageView) findViewById(R.id.iv_question);
        iv_about_listence = (ImageView) findViewById(R.id.iv_about_listen);
        mGridView = (GridView) findViewById(R.id.gv_car_no);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_question:
                iv_about_listence.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_save:
                modCar(true);
                break;
            case R.id.ch_lb_car_no:
                // Tapping the prefix checkbox shows or hides the grid of prefixes.
                if (mGridView.getVisibility() == View.VISIBLE) {
                    mGridView.setVisibility(View.GONE);
                } else {
                    mGridView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_about_listen:
                iv_about_listence.setVisibility(View.GONE);
                break;
            case R.id.rl_car_info:
                // Opens the brand picker with this car's id; its answer comes back to
                // onActivityResult.
                Intent i = new Intent(this, BrandListActivity.class);
                i.putExtra(CAR_ID, car_id);
                startActivityForResult(i, REQUEST);
                break;
        }
    }

    private void modCar(boolean isCancelAble) {
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
        } else if (mCarModel != null) {
            // The plate is the prefix text followed by the typed part in upper case. For example,
            // prefix "A" and typed "b123c" give "AB123C".
            String car_number = chlbcarno.getText() + etcarno.getText().toString().toUpperCase();
            DebugUtil.o(car_number);
            // An invalid plate only shows a toast, and no request is sent.
            if (!StringUtils.isValidCarNo(car_number)) {
                ToastUtil.showToast(getApplicationContext(), R.string.valid_car_no_fail);
            } else {
                // The frame number is sent exactly as typed, with no check.
                String frame_number = etcarjiano.getText().toString();
                threadIsRunning = true;
                new BaseNetworkTask(getLoadingView(), this, isCancelAble) {
                    @Override
                    protected void onFinish(JiaYuHttpResponse jiaYuHttpResponse, boolean success) {
                        threadIsRunning = false;
                        if (success) {
                            ToastUtil.showToast(getApplicationContext(), R.string.mod_car_detail_success);
                            EventBus.getDefault().post("MOD_CAR_SUCCESS");
                            finish();
                        }
                    }

                    @Override
                    protected JiaYuHttpResponse onWorking() {
                        // The brand, series and model ids come from mCarModel, which
                        // onActivityResult may have updated from the brand picker.
                        return CarController.getInstance().modCar(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id,
                                car_id,
                                mCarModel.brand_id,
                                mCarModel.carsview_id,
                                mCarModel.model_id,
                                car_number,
                                frame_number
                        );
                    }
                }.execute();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST) {
            CarModel model = (CarModel) data.getSerializableExtra("CarModel");
            // Only the brand, series and model fields are copied into the loaded model. Car number
            // and frame number are kept. If nothing was loaded yet, the returned model is used.
            if (mCarModel == null) {
                mCarModel = model;
            }
            mCarModel.brand_name = model.brand_name;
            mCarModel.view_name = model.view_name;
            mCarModel.model_name = model.model_name;
            mCarModel.brand_id = model.brand_id;
            mCarModel.carsview_id = model.carsview_id;
            mCarModel.model_id = model.model_id;
            tvCarType.setText(mCarModel.brand_name);
            tvCarDetail.setText(mCarModel.model_name);
        }
        // The superclass is called after the result is handled, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
