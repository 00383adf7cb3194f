/*
 * Shows a paged, pull-to-refresh list of the accounts returned by getMyAttention, each row with
 * avatar and nick name, and opens a chat with the tapped account. onCreate reads session_id and
 * jid from the stored user info, and onCreateView builds the list, attaches the adapter and starts
 * the first load. loadData runs the request on a worker through BaseNetworkTask and merges the
 * returned "list" array into mDataSet, the list the adapter renders. The page field is shared
 * between the refresh callbacks and the request.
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
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.ChatTargetModel;
import com.norberen.jiayuclient.persistence.FanModel;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.activity.ChatActivity;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FriendListFragment extends BaseFragment {
     private int type;
    /**
     * Backing list handed by reference to the CommonAdapter. loadData changes it in place and then
     * calls notifyDataSetChanged, so assigning a new list to this field would leave the adapter
     * showing the old one.
     */
    private List<FanModel> mDataSet = new ArrayList<>();
    private RelativeLayout relativeLayout;
    private LoadingView mLoadingView;
     private PullToRefreshListView mRlv;
     /**
      * 1-based page number sent to the server. Pull-down resets it to 1, pull-up increments it
      * before the request, and a failed load-more steps it back.
      */
     private int page = 1;
     private CommonAdapter mAdapter;
    private String  session_id ;
    private String jid;
    public FriendListFragment() {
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
         
                getActivity().finish();
                // the list has a header row, so item positions start at 1
                FanModel model =mDataSet.get(position-1);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // The same id goes into the chat target extra and into the ChatTargetModel below,
                // so ChatActivity and the cached chat info agree on it.
                intent.putExtra("BUNDLE_KEY_TARGET_JID", Integer.valueOf(model.system_user_id));
                ChatTargetModel chatTargetModel = new ChatTargetModel();
                chatTargetModel.jid = Integer.valueOf(model.system_user_id);
                chatTargetModel.header = model.header;
                chatTargetModel.name = model.nick_name;
                chatTargetModel.type = 2;
                // Caches the target's header and name through ChatController before ChatActivity
                // starts, tagged with type 2.
                ChatController.getInstance().updateUserInfo(getActivity(), chatTargetModel);
                startActivity(intent);
                getActivity().finish();
            }
        });
        // The adapter is created before the first load because onFinish calls
        // mAdapter.notifyDataSetChanged.
        initAdapter();

        // The first load shows the loading view and replaces the list, since loadMore is false.
        loadData(true, false);

        return relativeLayout;
    }

    private void initAdapter() {
        // Each row uses item_lv_friendlist and binds the item's header URL to the avatar and its
        // nick_name to the name.
        mAdapter = new CommonAdapter<FanModel>(getActivity(), mDataSet, R.layout.item_lv_friendlist) {
            @Override
            public void convert(ViewHolder helper, FanModel item) {
                helper.setImageByUrl(R.id.ivAvatar, item.header);
                helper.setText(R.id.tvName, item.nick_name);

            }
        };
        mRlv.setAdapter(mAdapter);
    }

     

    private void loadData(final boolean showLoading, final boolean loadMore) {
        new BaseNetworkTask(mLoadingView, getActivity(), showLoading) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                     JsonParser parser = new JsonParser();

                    // The body must be a JSON object; otherwise getAsJsonObject throws.
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                    if (jsonObject.has("list")) {


                        JsonArray jsonArray = jsonObject.get("list").getAsJsonArray();

                        Type listType = new TypeToken<ArrayList<FanModel>>() {
                        }.getType();

                        List<FanModel> listData = new Gson().fromJson(jsonArray, listType);
                        // A refresh replaces the list and a load-more appends to it. For example,
                        // a second page of 6 after a first page of 6 leaves 12 rows. When the
                        // object has no "list" key, the existing rows stay as they are.
                        if (!loadMore) mDataSet.clear();

                        mDataSet.addAll(listData);
                    }

                    mAdapter.notifyDataSetChanged();
                } else if (loadMore) {
                    // Undoes the page += 1 from onPullUpToRefresh, so the next pull-up asks for
                    // the same page again. A failed refresh leaves page at 1.
                    page -= 1;
                }
                // The no-friend status shows whenever the list ends up empty, whether the request
                // failed or returned no rows.
                if (mDataSet.size() == 0) {
                    mLoadingView.setStatus(R.string.promote_no_friend, LoadingView.TYPE_NO_DATA);
                }
                // Reached on both success and failure, so the pull header or footer is released
                // either way.
                mRlv.onRefreshComplete();
            }

            @Override
            protected JiaYuHttpResponse onWorking() {


                // Sends the current page and the fixed argument 6, using the session_id and jid
                // captured in onCreate. The page value is read when the worker runs.
                return UserController.getInstance().getMyAttention(session_id,jid,page,6);

            }
        }.execute();
    }
 
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before onCreateView, so session_id and jid are set before the first
        // request.
        session_id = UserController.getInstance().getUserInfo(getActivity()).member_session_id;
        jid = UserController.getInstance().getUserInfo(getActivity()).jid;
    }
 
}
