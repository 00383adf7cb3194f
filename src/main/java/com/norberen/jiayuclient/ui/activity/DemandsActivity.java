/*
 * Lists the current user's demands near the stored user location in a pull-to-refresh list, ten
 * per page. Pulling down resets to page 1 and replaces the list; pulling up moves to the next page
 * and appends it, and moves back if the request fails. Tapping a row opens DemandDetailActivity
 * for that demand. Cancel, release and confirm events posted on the EventBus reload page 1. The
 * screen registers with the EventBus in onCreate and unregisters in onDestroy.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.DemandsController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.DemandModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.adapter.DemandsListviewAdapter;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 单前车主的需求
 */
public class DemandsActivity extends BaseActivity {
    private PullToRefreshListView rlv;

    /**
     * The same instance is shown by mAdapter. It is cleared or appended in place and never
     * reassigned.
     */
    private List<DemandModel> list;
    private DemandsListviewAdapter mAdapter;
    private LayoutInflater mInflater;
    private List<DemandModel.DemandModelMerchant> child;

    /**
     * The 1-based page number sent to getDemands. The refresh listener changes it before each
     * load.
     */
    private int page = 1;
    private LocationModel mLocationModel;

    @Override
    public int getLayoutId() {
        return R.layout.ac_demands_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        getTitleBar().setTitle(R.string.my_demand_list);
        // The location is read once. If it is null, every loadData call only shows a GPS prompt
        // and ends the refresh.
        mLocationModel = UserController.getInstance().getUserLoc(getApplicationContext());
        mInflater = getLayoutInflater();
        initialize();
        loadData(true, false);
    }


    private void initialize() {
        rlv = (PullToRefreshListView) findViewById(R.id.rlv);
        // BOTH enables pull-down refresh and pull-up paging.
        rlv.setMode(PullToRefreshBase.Mode.BOTH);
        list = new ArrayList<DemandModel>();
        child = new ArrayList<DemandModel.DemandModelMerchant>();
        mAdapter = new DemandsListviewAdapter(this, list);
        rlv.setAdapter(mAdapter);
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
        rlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of list indices, and position 0 is not a demand.
                // For example, tapping position 3 opens list.get(2).
                if (position != 0) {
                    Intent intent = new Intent(DemandsActivity.this, DemandDetailActivity.class);
                    intent.putExtra(DemandDetailActivity.DEMAND_ID, list.get(position - 1).id);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * isADD chooses between appending the fetched page (true) and replacing the list with it
     * (false).
     */
    public void loadData(boolean showLoading, final boolean isADD) {

        if (mLocationModel == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.please_enable_gps);
            // The refresh indicator is ended here too, or it would keep spinning.
            rlv.onRefreshComplete();
        } else {
            new BaseNetworkTask(getLoadingView(), DemandsActivity.this, showLoading) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                        // A response without "list" leaves the current items unchanged.
                        if (jsonObject.has("list")) {

                            JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                            Type listType = new TypeToken<ArrayList<DemandModel>>() {
                            }.getType();
                            List<DemandModel> listData = new Gson().fromJson(jsonArray, listType);
                            if (!isADD) {
                                list.clear();
                            }
                            list.addAll(listData);

                        }
                        // An empty result after the merge switches the loading view to its no-data
                        // state.
                        if (list.size() == 0) {
                            getLoadingView().setStatus(R.string.promote_no_job, LoadingView.TYPE_NO_DATA);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (isADD) {
                        // Undoes the page++ from the pull-up, so the next pull-up asks for the
                        // same page again.
                        page--;
                    }
                    // Runs after both success and failure, so the refresh indicator always stops.
                    rlv.onRefreshComplete();
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    // Asks for the current page, 10 items per page, and passes longitude before
                    // latitude.
                    return DemandsController.getInstance().getDemands(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id,
                            page, 10, "1", mLocationModel.lon, mLocationModel.lat);

                }
            }.execute();
        }
    }

    /**
     * Cancel, release and confirm events from other screens all reload without a spinner and
     * replace the list with the first page.
     */
    public void onEventMainThread(String event) {
        if (event.equals("CANCEL_DEMAND_SUCCESS") || event.equals("RELEASE_NEW_DEMAND_SUCCESS")) {
            page = 1;
            loadData(false, false);
        }
        if ("CONFIRM_DEMAND_SUCCESS".equals(event)) {
            page = 1;
            loadData(false, false);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }
}
