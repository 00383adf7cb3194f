/*
 * Shows the user's favorite merchants in a pull-to-refresh list, 20 per request. Tapping a row
 * opens that merchant's homepage. getData serves the first load, pull-down (page reset to 1, list
 * replaced) and pull-up (page advanced, results appended). The page field and the mData list are
 * shared between the listeners, getData and the adapter.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.MerchantController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.ui.adapter.MerchantListAdapter;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavMerchantActivity extends BaseActivity {
    private PullToRefreshListView rlv;
    /**
     * Shared with the adapter and only changed in place, so it must not be reassigned.
     */
    private List<MerchantModel> mData;
    private MerchantListAdapter mAdapter;
    private int page=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.favorite_sellers);
        rlv=(PullToRefreshListView) findViewById(R.id.rlv);
        mData=new ArrayList<>();
        mAdapter=new MerchantListAdapter(getApplicationContext(),mData);
        rlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a data row, so data rows are offset by one. Example: tapping
                // position 3 opens mData.get(2).
                if(position!=0){
                    Intent intent =new Intent(getApplicationContext(),MerchantHomepageActivity.class);
                    // The merchant id is passed under the "BUNDLE_MERCHANT_ID" extra key.
                    intent.putExtra("BUNDLE_MERCHANT_ID",mData.get(position-1).merchant_id);
                    startActivity(intent);
                }
            }
        });
        rlv.setMode(PullToRefreshBase.Mode.BOTH);
        rlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page=1;
                getData(false,false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is advanced before the request is made and is restored if the request
                // fails.
                page++;
                getData(false,true);
            }
        });
        rlv.setAdapter(mAdapter);
        getData(true,false);

    }



    /**
     * showLoading decides whether the loading view is shown; loadMore chooses append versus
     * replace and enables the page rollback on failure.
     */
    private void getData(boolean showLoading, final boolean loadMore) {
        new BaseNetworkTask(getLoadingView(),showLoading){

            @Override
            protected JiaYuHttpResponse onWorking() {
                String session_id= UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id;
               // Page size and the last argument are sent as strings exactly as written here.
               return MerchantController.getInstance().getFavMerchantList(session_id,page,"20 ","1");
            }

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                // A successful call with an empty body is handled as a failure, so during a
                // load-more it also steps page back.
                if(success&&!StringUtils.isEmpty(response.response)){
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                    if(jsonObject.has("list")){
                        JsonArray jsonArray=jsonObject.getAsJsonArray("list");
                        Type listType=new TypeToken<ArrayList<MerchantModel>>(){}.getType();
                        List<MerchantModel>listData=new Gson().fromJson(jsonArray,listType);
                        if(!loadMore){
                            mData.clear();
                        }
                        mData.addAll(listData);
                        mAdapter.notifyDataSetChanged();
                    }
                }else if(loadMore){
                    page--;
                }
                // Runs on every outcome so the refresh indicator is always dismissed.
                rlv.onRefreshComplete();
            }
        }.execute();

    }

    @Override
    public int getLayoutId() {
        return R.layout.v_common_rlv;
    }


}
