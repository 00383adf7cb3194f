/*
 * Shows the signed-in user's cars in a pull-to-refresh list and lets the user open, delete or mark
 * one as the default. Each server call is a BaseNetworkTask: onWorking makes the request with the
 * user's session id, and onFinish handles the reply, in most cases by calling loadData again.
 * loadData refills mDataSet in place, the same list the adapter draws from. Delete and set-default
 * share the threadIsRunning flag, so only one of them is pending at a time. EventBus string events
 * also trigger a reload; the activity registers in onCreate and unregisters in onDestroy.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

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
import com.norberen.jiayuclient.persistence.CarModel;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.dialog.CommonAlertDialog;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.PrefUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 我的爱车列表
 */
public class CarListActivity extends BaseActivity {

	public static final int REQUEST_FOR_CAR = 0x10021;

    private PullToRefreshListView rlv;

    /**
     * The car whose default checkbox was just checked, saved so that setDefaultCar's onFinish can
     * reach it.
     */
    private CarModel mModel;
    /**
     * Shared with mCommonAdapter, so it is cleared and refilled rather than replaced, and must
     * only change before a notifyDataSetChanged call.
     */
    private ArrayList<CarModel> mDataSet;
    private CommonAdapter mCommonAdapter;

    /** 请求队列是否正在执行 */
    private boolean threadIsRunning = false;

    @Override
    public int getLayoutId(){
        // The layout must contain the R.id.rlv list that initialize looks up.
        return R.layout.v_common_rlv;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //增加 EventBus 事件
        EventBus.getDefault().register(this);

        //初始化 TitleBar
        getTitleBar().setTitle(R.string.my_car).setRightTextViewRes(R.string.add_new_car).setOnClickListener(
                TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(CarListActivity.this,BrandListActivity.class));
                    }
                });

        // initialize must run first because initAdapter and initListener use rlv, and loadData
        // runs last because its onFinish uses mCommonAdapter.
        mDataSet = new ArrayList<CarModel>(5);
        initialize();
        initAdapter();
        initListener();
        loadData(true);

    }

    private void loadData(boolean isShowDialog){
        new BaseNetworkTask(getLoadingView(),this,isShowDialog){

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isOk) {
                // A failed call, an empty body or the literal text "null" skips parsing, so the
                // list keeps its previous contents.
                if(isOk && !StringUtils.isEmpty(response.response) && !response.response.equals("null")){
                    JsonParser mJsonParser = new JsonParser();
                    JsonObject object = mJsonParser.parse(response.response).getAsJsonObject();
                    JsonArray jsonArray;
                    List<CarModel> listData;
                    // A reply without a "list" key also leaves the old contents in place; only a
                    // present array replaces them, even if it is empty.
                    if (object.has("list")) {
                        jsonArray = object.get("list").getAsJsonArray();
                        Type listType = new TypeToken<ArrayList<CarModel>>() {}.getType();
                        listData = new Gson().fromJson(jsonArray, listType);
                        mDataSet.clear();
                        mDataSet.addAll(listData);
                    }
                }

                // With no cars left, the stored default car is removed and the no-data message is
                // shown.
                if(mDataSet.size() == 0) {
                    PrefUtil.getInstance(getApplicationContext()).removeDefaultCar();
                    getLoadingView().setStatus(R.string.promote_no_data,LoadingView.TYPE_TEXT_ONLY);
                }
                mCommonAdapter.notifyDataSetChanged();
                // Called after every load, not only pull-triggered ones, so a running refresh
                // indicator always stops.
                rlv.onRefreshComplete();
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return CarController.getInstance().getMyCar(UserController.getInstance().getUserInfo(CarListActivity.this.getApplicationContext()).member_session_id);
            }
        }.execute();
    }

    private void initListener() {
        // Either pull reloads the cars; the list has no pages.
        rlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });
        rlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions are offset by one from mDataSet, so position 0 is ignored and
                // position i opens mDataSet.get(i - 1); for example, tapping position 3 opens the
                // third car, index 2.
                if(i!=0){
                    Intent intent = new Intent(CarListActivity.this, CarDetailActivity.class);
                    intent.putExtra("CAR_ID", mDataSet.get(i-1).car_id);
                    startActivity(intent);
                }

            }
        });

        // Set on the inner ListView from getRefreshableView, using the same one-position offset as
        // item clicks.
        rlv.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                new CommonAlertDialog(CarListActivity.this, R.string.promote, getString(R.string.promote_delete_car), new CommonAlertDialog.OnChoisenListener() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            // The car id is read when the user confirms, so it uses whatever
                            // mDataSet holds at that moment.
                            delCar(true, mDataSet.get(position-1).car_id);
                        }
                    }
                }).show();
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
    }

    private void delCar(boolean isShowDialog, final String car_id){

        // A pending set-default call also blocks deletion, because both methods use this flag.
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
            return;
        }

        // An empty id does nothing and leaves the flag unset.
        if(!StringUtils.isEmpty(car_id)){
            threadIsRunning = true;
            new BaseNetworkTask(getLoadingView(),CarListActivity.this,isShowDialog){

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean isOk) {
                    // The flag is cleared before checking the result, so a failed delete still
                    // frees the next request.
                    threadIsRunning = false;
                    if(isOk){
                        ToastUtil.showToast(getApplicationContext(),R.string.delete_car_success);
                        loadData(false);
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return CarController.getInstance().delCar(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, car_id);
                }
            }.execute();
        }
    }

    private void initAdapter() {
        mCommonAdapter = new CommonAdapter<CarModel>(this,mDataSet,R.layout.item_car_list) {
            @Override
            public void convert(ViewHolder helper, final CarModel item) {
                helper.setImageByUrl(R.id.iv_car, item.icon);
                helper.setText(R.id.tvCarDetail,item.car_model);
                helper.getView(R.id.tvCarDetail).setSelected(true);
                helper.setText(R.id.tvCarType,item.car_brand);
                final CheckBox box = (CheckBox) helper.getView(R.id.chDefault);
                // A "1" marks the default car, and its checkbox is disabled so it cannot be
                // unchecked; "0" re-enables it. Any other value leaves the checkbox and spacer as
                // they were.
                if (item.default_cart.equals("1")) {
                    helper.setChecked(R.id.chDefault, true);
                    helper.setVisibility(R.id.view_space,View.VISIBLE);
                    box.setEnabled(false);
                }
                if(item.default_cart.equals("0")){
                    helper.setChecked(R.id.chDefault, false);
                    helper.setVisibility(R.id.view_space, View.GONE);
                    box.setEnabled(true);
                }

                helper.setOnClickListener(R.id.chDefault,new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click arrives after the checkbox has toggled itself, so isChecked
                        // means the user has just checked it. Unchecking sends nothing.
                        if (box.isChecked()) {
                            mModel = item;
                            setDefaultCar(item.car_id);
                        }
                    }
                });

            }
        };
        rlv.setAdapter(mCommonAdapter);
    }

    private void setDefaultCar(final String car_id) {
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
            // Rebinding the rows undoes the user's checkbox toggle, so the boxes again show
            // default_cart from the loaded data.
            mCommonAdapter.notifyDataSetChanged();
            return;
        }
        threadIsRunning = true;
        new BaseNetworkTask(getLoadingView(), CarListActivity.this, true) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isOk) {
                // Cleared first so both outcomes release the shared busy flag.
                threadIsRunning = false;
                if (isOk) {
                    ToastUtil.showToast(getApplicationContext(), R.string.set_default_car_success);
                    // Copies car_id into id on the saved item before the reload replaces the
                    // list's contents.
                    mModel.id = mModel.car_id;
                    loadData(false);
                } else {
                    // On failure the rows are redrawn so the checkbox goes back to its state from
                    // the loaded data.
                    mCommonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return CarController.getInstance().setDefaultCar(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, car_id);
            }
        }.execute();
    }

    /**
	 * 车辆添加、删除或修改后刷新列表
	 * 
	 * @param event
	 */
	public void onEventMainThread(String event)
	{
		// Each of the three event strings triggers a silent reload without the loading dialog;
		// other strings are ignored.
		if (event.equals("ADD_CAR_SUCCESS")
                || event.equals("DELETE_CAR_SUCCESS")
                || "MOD_CAR_SUCCESS".equals(event)) {
			loadData(false);
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus no longer delivers events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initialize() {
        rlv = (PullToRefreshListView) findViewById(R.id.rlv);
        // Pulling either down or up triggers the refresh listener set in initListener.
        rlv.setMode(PullToRefreshBase.Mode.BOTH);
    }

}
