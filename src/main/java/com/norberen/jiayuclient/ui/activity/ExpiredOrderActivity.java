/*
 * Shows the user's orders fetched with status argument "2" in a pull-to-refresh list that loads
 * ten per page. Pulling down resets page to 1 and replaces the list. Pulling up advances page and
 * appends. Both paths and the first load go through loadData, which shares the page field with the
 * refresh listener and the list instance with the adapter. delOrder deletes one order and then
 * reloads through loadData.
 */
package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import com.norberen.jiayuclient.ui.adapter.AllOrderListviewAdapter;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ExpiredOrderActivity extends BaseActivity {
    private PullToRefreshListView rlv;
    private AllOrderListviewAdapter adapter;
    /**
     * The same instance is handed to the adapter and only changed in place (clear/addAll), so
     * notifyDataSetChanged shows the new contents.
     */
    private List<OrderModel> list;
    private TextView textViewB;
    /**
     * The 1-based page requested by loadData; changed by the refresh listeners and rolled back by
     * loadData when a load-more fails.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.default_order);
        initialize();
        loadData(true,false);
    }


    @Override
    public int getLayoutId() {
        return R.layout.v_common_rlv;
    }

    private void initialize() {
        rlv = (PullToRefreshListView) findViewById(R.id.rlv);
        // BOTH enables pull-down and pull-up, which map to the two callbacks below.
        rlv.setMode(PullToRefreshBase.Mode.BOTH);
        list=new ArrayList<>();
        adapter = new AllOrderListviewAdapter(getApplicationContext(), list, new AllOrderListviewAdapter.MyOnClickListener() {
                    @Override
                    public void onClick(View v, int position) {
                        v.getId();
                    }
                }
        );
        rlv.setAdapter(adapter);



        rlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData(false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is advanced before the request is made and is restored in loadData if the
                // request fails.
                page++;
                loadData(false, true);
            }
        });

    }

    /**
     * An empty or null order number sends no request. On success the list is reloaded with isAdd
     * false at the current page, so it is replaced rather than appended to.
     */
    private void delOrder(final String order_no) {
        if (!StringUtils.isEmpty(order_no)) {
            new BaseNetworkTask(getLoadingView(), this, true) {
                @Override
                protected JiaYuHttpResponse onWorking() {
                    return OrdersController.getInstance().delOrder(UserController
                            .getInstance().getUserInfo(getApplicationContext())
                            .member_session_id, order_no);

                }

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        ToastUtil.showToast(getApplicationContext(), R.string.toast_delete_order_success);
                        loadData(false,false);
                    }
                }
            }.execute();
        }
    }

    /**
     * showLoading controls whether the request shows the loading view; isAdd chooses append versus
     * replace and whether a failure undoes the page increment.
     */
    public void loadData(boolean showLoading, final boolean isAdd) {
        new BaseNetworkTask(getLoadingView(), this, showLoading) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                    // A successful response without a "list" key leaves the current rows
                    // unchanged, including on a pull-down refresh.
                    if(jsonObject.has("list")){
                    JsonArray jsonArray=jsonObject.getAsJsonArray("list");
                    Type listType=new TypeToken<ArrayList<OrderModel>>(){}.getType();
                    List<OrderModel>listData=new Gson().fromJson(jsonArray,listType);
                    if(!isAdd){
                        list.clear();
                    }
                    list.addAll(listData);
                        DebugUtil.o("list.size()"+list.size());
                    }
                    adapter.notifyDataSetChanged();

                } else if (isAdd) {
                    page--;
                }
                // Called on every outcome so the pull-to-refresh header or footer stops spinning.
                rlv.onRefreshComplete();
                // After each response, an empty list switches the loading view to a text-only
                // no-data message.
                if(list.size()==0){
                    getLoadingView().setStatus(R.string.promote_no_data, LoadingView.TYPE_TEXT_ONLY);
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // Example: after one pull-up, page is 2 and this asks for orders 11 to 20 (page
                // size 10, status "2").
                return OrdersController.getInstance().getOrders(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, page,10 ,"2");

            }
        }.execute();
    }
}
