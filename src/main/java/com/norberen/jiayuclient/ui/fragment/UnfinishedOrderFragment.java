/*
 * Lists the user's unfinished orders in a pull-to-refresh list that pages in both directions.
 * Pulling down reloads page 1 and replaces the list; pulling up asks for the next page and appends
 * it. Each request goes through OrdersController with the member session id, the shared page
 * counter, a page size of 10 and the string "0". Row buttons open payment or evaluation, or cancel
 * the order, and tapping a row opens its detail screen. A successful cancel, a WeChat result of
 * ERR_OK, an Integer tab event and the CANCEL_ORDER_SUCCESS string each reset to page 1 and
 * reload.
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
import com.norberen.jiayuclient.ui.activity.AwaitPayOrderDetailActivity;
import com.norberen.jiayuclient.ui.activity.PayActivity;
import com.norberen.jiayuclient.ui.activity.PaymentActivity;
import com.norberen.jiayuclient.ui.adapter.AllOrderListviewAdapter;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UnfinishedOrderFragment extends BaseFragment {
    private PullToRefreshListView mRlv;

    private List<OrderModel> mDataSet;
    private AllOrderListviewAdapter mAdapter;

    private LoadingView loadingView;

    private RelativeLayout relativeLayout;

    /**
     * Guards only cancelOrder, so a second cancel tap during a pending request shows a busy toast;
     * page loads never check it.
     */
    private boolean threadIsRunning;

    /**
     * page is 1-based, and num is the fixed page size sent with every request.
     */
    private int page = 1, num = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(UnfinishedOrderFragment.this);

        // The list and adapter are built before any view exists, so onCreateView can attach the
        // adapter at once, and every load refills this same list object.
        mDataSet = new ArrayList<OrderModel>();
        mAdapter = new AllOrderListviewAdapter(getActivity(), mDataSet, new AllOrderListviewAdapter.MyOnClickListener() {
            @Override
            public void onClick(View v, int position) {
                int id = v.getId();
                DebugUtil.o(position + "");
                switch (id) {
                    case R.id.tvButtonA:
                        if (mDataSet.get(position).type.equals("0")) {
                            // type 为 0 则支付，否则评价
                            OrderModel pOrderModel = mDataSet.get(position);
                            Intent intent = new Intent(getActivity(), PaymentActivity.class);
                            // The receiving screens read the order number under different keys:
                            // ORDER_NO for payment and EVALUATE_DATA for evaluation.
                            intent.putExtra("ORDER_NO", pOrderModel.order_no);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), PayActivity.class);
                            intent.putExtra("EVALUATE_DATA", mDataSet.get(position).order_no);
                            startActivity(intent);

                        }
                        break;
                    case R.id.tvButtonB:
                        cancelOrder(mDataSet.get(position).order_no);
                        break;
                }
            }
        });
    }

    private void cancelOrder(final String order_no) {
        if (threadIsRunning) {
            ToastUtil.showToast(getActivity(), R.string.promote_network_busy_please_wait);
        } else {
            // Set before the task starts and cleared first in onFinish whatever the outcome, so a
            // failed cancel does not block later attempts.
            threadIsRunning = true;
            new BaseNetworkTask(true) {
                @Override
                protected void onFinish(JiaYuHttpResponse rsp, boolean success) {
                    threadIsRunning = false;
                    DebugUtil.o(rsp.message);
                    if (success) {
                        ToastUtil.showToast(getActivity(), R.string.cancel_the_order_success);
                        // After a successful cancel the list restarts from page 1 and replaces its
                        // contents; if pages 1 to 3 were loaded, only the first ten orders remain
                        // until the next pull-up.
                        page = 1;
                        loadData(false, false);
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return OrdersController.getInstance().canCelOrder(UserController.getInstance().getUserInfo(getActivity()).member_session_id, order_no, 4);
                }
            }.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.ll_v_common_rlv_, container, false);
        mRlv = (PullToRefreshListView) relativeLayout.findViewById(R.id.rlv);
        loadingView = new LoadingView(relativeLayout);

        mRlv.setMode(PullToRefreshBase.Mode.BOTH);// 设置上拉 下拉
        mRlv.setAdapter(mAdapter); // 设置界面适配器
        mRlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData(false, false);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request and rolled back on failure, though not
                // on an empty page.
                page++;
                loadData(false, true);
            }
        });
        mRlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AwaitPayOrderDetailActivity.class);
                // The click position is one ahead of the data index, so position 1 opens the
                // detail screen for mDataSet's first order.
                intent.putExtra("ORDER_DETAIL_ORDER_NO", mDataSet.get(position - 1).order_no);
                startActivity(intent);
            }
        });


        // Each view creation loads page 1 and replaces whatever mDataSet held.
        loadData(false, false);
        return relativeLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(UnfinishedOrderFragment.this);
    }

    /**
     * WeChat payment responses arrive here; only ERR_OK reloads page 1, and any other error code
     * leaves the list as it is.
     */
    public void onEventMainThread(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 成功！
                page = 1;
                loadData(false, false);

                break;
        }
    }

    /**
     * The orders page's tab event, which PayActivity posts after a cash or card payment, reloads
     * page 1 as a WeChat payment does.
     */
    public void onEventMainThread(Integer tab) {
        page = 1;
        loadData(false, false);
    }

    /**
     * Only the exact string CANCEL_ORDER_SUCCESS reloads; other string events are ignored.
     */
    public void onEventMainThread(String s) {
        if (s.equals("CANCEL_ORDER_SUCCESS")) {
            page = 1;
            loadData(false, false);

        }
    }


    /**
     * autoLoading goes to BaseNetworkTask together with the loading view, and isAdd chooses
     * between appending the parsed page and replacing the list.
     */
    public void loadData(boolean autoLoading, final boolean isAdd) {

        new BaseNetworkTask(loadingView, getActivity(), autoLoading) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(response.response).getAsJsonObject();
                    // A response without a list key leaves mDataSet unchanged but still notifies
                    // the adapter. With isAdd, a page-2 result of ten orders grows a ten-row list
                    // to twenty.
                    if (jsonObject.has("list")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        Type listType = new TypeToken<ArrayList<OrderModel>>() {
                        }.getType();

                        Gson gson = new Gson();
                        List<OrderModel> listData = gson.fromJson(jsonArray, listType);

                        if (!isAdd) {
                            mDataSet.clear();
                        }
                        mDataSet.addAll(listData);
                    }

                    mAdapter.notifyDataSetChanged();

                } else if (isAdd) {
                    page--;
                }
                // Checked after success and failure alike, so an empty result or a failed first
                // load shows the no-data status.
                if (mDataSet.size() == 0) {
                    loadingView.setStatus(R.string.promote_no_data, LoadingView.TYPE_NO_DATA);
                }

                // Runs on every outcome, so the pull-to-refresh indicator stops even when the
                // request fails.
                mRlv.onRefreshComplete();// 刷新完成停止刷新
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // page is read here when the request is built, which is why every caller sets or
                // increments page before calling loadData.
                return OrdersController.getInstance().getOrders(UserController.getInstance().getUserInfo(getActivity()).member_session_id, page, num, "0");
            }
        }.execute();
    }
}
