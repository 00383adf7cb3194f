/*
 * Shows the signed-in user's orders in a pull-to-refresh list, loaded ten at a time from
 * OrdersController.getOrders, and lets each row open its detail page, start an evaluation or
 * delete the order. onCreate builds mDataSet and the adapter that wraps it. onCreateView wires up
 * the list and loads page 1. Every load, reload and delete then edits that same list in place and
 * calls notifyDataSetChanged. The page field is shared by the refresh listeners, the
 * EVALUATE_SUCCESS event handler and the background request. EventBus registration in onCreate is
 * paired with unregistering in onDestroy.
 */
package com.norberen.jiayuclient.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.OrdersController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.OrderModel;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.activity.EvaluateActivity;
import com.norberen.jiayuclient.ui.activity.OrderDetailActivity;
import com.norberen.jiayuclient.ui.adapter.AllOrderListviewAdapter;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AllOrderFragment extends BaseFragment {

    private PullToRefreshListView mRlv;
    private RelativeLayout relativeLayout;

    /**
     * One-based page number sent to getOrders. A pull-down resets it to 1, a pull-up increments it
     * before the request, and a failed load-more rolls it back.
     */
    private int page = 1;

    private AllOrderListviewAdapter mAdapter;
    private List<OrderModel> mDataSet;
    private LoadingView loadingView;

    /**
     * Set just before a delete task starts and cleared in that task's onFinish whatever the
     * outcome, so a second delete tapped while one is in flight only shows a busy toast.
     */
    private boolean threadIsRunning = false;
    private OrderModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        mDataSet = new ArrayList<OrderModel>();
        // The row buttons report the clicked view id and the row position, and that position
        // indexes mDataSet directly with no offset.
        mAdapter = new AllOrderListviewAdapter(getActivity(), mDataSet, new AllOrderListviewAdapter.MyOnClickListener() {
            @Override
            public void onClick(View v, int position) {
                int id = v.getId();
                switch (id) {
                    case R.id.tvButtonA:
                        //去评价
                        Intent i = new Intent(getActivity(), EvaluateActivity.class);
                        i.putExtra("EVALUATE_DATA", (mDataSet.get(position)).order_no);
                        startActivity(i);
                        break;
                    case R.id.tvButtonB:
                        //删除订单
                        deleteOrder(mDataSet.get(position).order_no, position);
                        break;
                }

            }
        });
    }

    /**
     * On success the row at the captured position is removed locally instead of reloading, so the
     * other rows and the current page number stay as they are.
     */
    private void deleteOrder(final String order_no, final int position) {

        if (threadIsRunning) {
            ToastUtil.showToast(getActivity(), R.string.promote_network_busy_please_wait);
        } else {
            BaseNetworkTask baseNetworkTask = new BaseNetworkTask(false) {

                @Override
                protected void onFinish(JiaYuHttpResponse httpResponse, boolean isSuccess) {
                    threadIsRunning = false;
                    if (isSuccess) {
                        ToastUtil.showToast(getActivity(), R.string.toast_delete_order_success);
                        mDataSet.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return OrdersController.getInstance().delOrder(
                            UserController.getInstance().getUserInfo(getActivity()).member_session_id,
                            order_no);
                }
            };

            threadIsRunning = true;
            baseNetworkTask.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.ll_v_common_rlv_, container, false);
        mRlv = (PullToRefreshListView) relativeLayout.findViewById(R.id.rlv);
        loadingView = new LoadingView(relativeLayout);

        // 上拉下拉刷新
        mRlv.setMode(PullToRefreshBase.Mode.BOTH);
//		设置adapter、item点击、上拉下拉事件
        mRlv.setAdapter(mAdapter);
        // A pull-down restarts at page 1 and replaces the list. A pull-up asks for the next page
        // and appends it, e.g. page 2 becomes 3 and its rows are added after the existing ones.
        mRlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
        mRlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // Subtracts one from the click position before indexing mDataSet, so a click at
                // position 1 opens the order at index 0.
                intent.putExtra("ORDER_DETAIL_ORDER_NO", mDataSet.get(position - 1).order_no);
                startActivity(intent);
            }
        });
//		获取数据
        loadData(false, false);
        return relativeLayout;
    }

    public void loadData(final boolean showLoading, final boolean loadMore) {
        BaseNetworkTask httpTask = new BaseNetworkTask(loadingView, getActivity(), showLoading) {

            @Override
            protected void onFinish(JiaYuHttpResponse httpResponse, boolean isSuccess) {
                if (isSuccess) {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(httpResponse.response).getAsJsonObject();

                    // Rows only change when the response holds a "list" array. Without it, even a
                    // refresh keeps the old rows, though the adapter is still notified.
                    if (jsonObject.has("list")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        Type mType = new TypeToken<ArrayList<OrderModel>>() {
                        }.getType();

                        List<OrderModel> listData = new Gson().fromJson(jsonArray, mType);

                        if (!loadMore) {
                            mDataSet.clear();
                        }

                        mDataSet.addAll(listData);
                    }

                    mAdapter.notifyDataSetChanged();
                }

                // Rolling back a failed load-more makes the next pull-up request the same page
                // again. For example, page 4 fails, page drops back to 3, and the next pull-up
                // asks for 4 again.
                if (!isSuccess && loadMore) {
                    page--;
                }

                // Checked after every finish, success or failure, so an empty list always ends
                // with the no-data status.
                if (mDataSet.size() == 0) {
                    loadingView.setStatus(R.string.promote_no_data, LoadingView.TYPE_NO_DATA);
                }

                // Always called so the pull-to-refresh indicator stops whether or not the request
                // succeeded.
                mRlv.onRefreshComplete();
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // The page size is fixed at 10, and page is read here when onWorking runs rather
                // than when loadData was called.
                return OrdersController.getInstance().getOrders(
                        UserController.getInstance().getUserInfo(getActivity()).member_session_id,
                        page, 10, "1");
            }
        };

        httpTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * EventBus calls this on the main thread for every posted String. Only "EVALUATE_SUCCESS"
     * acts, and it rebuilds the list from page 1 after an evaluation.
     */
    public void onEventMainThread(String event) {
        if (event.equals("EVALUATE_SUCCESS")) {
            page = 1;
            loadData(false, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
