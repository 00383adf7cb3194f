/*
 * Shows a paged, pull-to-refresh list of the merchants returned by getFavMerchantList, each row
 * with avatar and merchant name. Tapping a row caches the merchant as a chat target, opens
 * ChatActivity and closes the host activity. Tapping the avatar opens the merchant's homepage
 * instead. loadData fetches on a worker through BaseNetworkTask and merges the returned "list"
 * into mDataSet, the list the adapter renders, while the page field is shared between the refresh
 * callbacks and the request.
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
import com.norberen.jiayuclient.controller.ChatController;
import com.norberen.jiayuclient.controller.MerchantController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.ChatTargetModel;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.activity.ChatActivity;
import com.norberen.jiayuclient.ui.activity.MerchantHomepageActivity;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.DebugUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MerchantFragment extends BaseFragment {
     private int type;
    /**
     * Backing list handed by reference to the CommonAdapter. loadData changes it in place, then
     * notifies the adapter.
     */
    private List<MerchantModel> mDataSet = new ArrayList<>();
    private RelativeLayout relativeLayout;
    private LoadingView mLoadingView;
     private PullToRefreshListView mRlv;
     /**
      * 1-based page number. Pull-down resets it to 1, pull-up increments it before the request,
      * and a failed load-more steps it back.
      */
     private int page = 1;
     private CommonAdapter mAdapter;
    private String  session_id ;
    private String jid;
    public MerchantFragment() {
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.ll_v_common_rlv_, container, false);
        mLoadingView = new LoadingView(relativeLayout);
        mRlv = (PullToRefreshListView) relativeLayout.findViewById(R.id.rlv);
        // Mode BOTH enables pull-down, which reloads from page 1, and pull-up, which appends the
        // next page.
        mRlv.setMode(PullToRefreshBase.Mode.BOTH);
        mRlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData(false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page += 1;
                loadData(false, true);
            }
        });
        mRlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header row, so item positions start at 1
                MerchantModel model =mDataSet.get(position-1);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // The merchant's jid is both the chat target extra and the id stored in the
                // ChatTargetModel, so ChatActivity and the cached info agree.
                intent.putExtra("BUNDLE_KEY_TARGET_JID", Integer.valueOf(model.jid));
                //整理单用户信息
                ChatTargetModel chatTargetModel = new ChatTargetModel();
                chatTargetModel.jid = Integer.valueOf(model.jid);
                chatTargetModel.header = model.header;
                chatTargetModel.name = model.merchant_name;
                chatTargetModel.type = 2;
                // Caches header and merchant_name as the chat target through ChatController before
                // the chat screen starts.
                ChatController.getInstance().updateUserInfo(getActivity(), chatTargetModel);
                startActivity(intent);
                // The host activity is finished after the chat starts, so it is no longer on the
                // back stack.
                getActivity().finish();
            }
        });
        initAdapter();

        // The first load shows the loading view and replaces the list.
        loadData(true, false);

        return relativeLayout;
    }

    private void initAdapter() {
        mAdapter = new CommonAdapter<MerchantModel>(getActivity(), mDataSet, R.layout.item_lv_friendlist) {
            @Override
            public void convert(ViewHolder helper, MerchantModel item) {
                helper.setImageByUrl(R.id.ivAvatar, item.header);
                helper.setText(R.id.tvName, item.merchant_name);
                // The adapter position is captured at each bind, so the avatar click uses the row
                // currently bound to this view. It indexes mDataSet directly, without the header
                // offset that the row click applies.
                final int position = helper.getPosition();
                helper.setOnClickListener(R.id.ivAvatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), MerchantHomepageActivity.class);
                        // The homepage screen receives merchant_id, not the jid used for chat.
                        intent.putExtra("BUNDLE_MERCHANT_ID", mDataSet.get(position).merchant_id);
                        startActivity(intent);
                    }
                });
            }
        };
        mRlv.setAdapter(mAdapter);
    }

    private void loadData(final boolean showLoading, final boolean loadMore) {
        new BaseNetworkTask(mLoadingView, getActivity(), showLoading) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {

                    DebugUtil.o(response.response);
                    JsonParser parser = new JsonParser();
                    // The body must be a JSON object; otherwise getAsJsonObject throws.
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();

                    if (jsonObject.has("list")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        Type listType = new TypeToken<ArrayList<MerchantModel>>() {
                        }.getType();
                        List<MerchantModel> listData = new Gson().fromJson(jsonArray, listType);
                        // A refresh replaces the rows and a load-more appends to them. For
                        // example, 6 rows plus a second page of 6 leaves 12.
                        if (!loadMore) mDataSet.clear();
                        mDataSet.addAll(listData);
                        mAdapter.notifyDataSetChanged();
                    }
                    mAdapter.notifyDataSetChanged();

                } else if (loadMore) {
                    // Undoes the page += 1 from onPullUpToRefresh, so the next pull-up retries the
                    // same page.
                    page -= 1;
                }
                // The no-merchant status shows whenever the list ends up empty, whether the
                // request failed or returned nothing.
                if (mDataSet.size() == 0) {
                    mLoadingView.setStatus(R.string.promote_no_merchant_friend, LoadingView.TYPE_NO_DATA);

                }
                // Reached on both success and failure, so the pull indicator is released either
                // way.
                mRlv.onRefreshComplete();
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // Reads the session id from the stored user info on each request.
                String session_id = UserController.getInstance().getUserInfo(getActivity()).member_session_id;

                // Requests the current page with the fixed string arguments "6" and "1".
                return MerchantController.getInstance().getFavMerchantList(session_id, page, "6", "1");
            }
        }.execute();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
 

}
