/*
 * Shows a paged, pull-to-refresh list of users linked to a target user. It lists fans when
 * launched with the REQUEST_FOR_MY_FANS action, and followed users otherwise. The target comes
 * from the BUNDLE_KEY_TARGET_JID extra, and page holds the page to request. loadData either
 * replaces mDataSet (refresh) or appends to it (load-more). The activity registers with EventBus
 * in onCreate and unregisters in onDestroy, and an "ATTENTION_SUCCESS" string event reloads from
 * page 1. Tapping a row opens that user's profile.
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
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.FanModel;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AttentionActivity extends BaseActivity {
    private PullToRefreshListView rlv;
    private CommonAdapter mAdapter;
    private List<FanModel> mDataSet;
    /**
     * Page number sent with each request, starting at 1. Pull-down resets it to 1, pull-up
     * increments it before loading, and a failed load-more steps it back.
     */
    private int page = 1;
    /**
     * Defaults to 0 when the intent lacks the extra. Each request sends it as text.
     */
    private int system_user_id;
    private String data_type;
    private String action_name;
    /**
     * Intent action that selects the fans list and title. Any other action, or none, selects the
     * followed list.
     */
    public static final String REQUEST_FOR_MY_FANS = "REQUEST_FOR_MY_FANS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        system_user_id = getIntent().getIntExtra("BUNDLE_KEY_TARGET_JID", 0);
        action_name = getIntent().getAction();
        if (REQUEST_FOR_MY_FANS.equals(action_name)) {
            getTitleBar().setTitle(R.string.my_fans);
        } else {
            getTitleBar().setTitle(R.string.my_subscribers);
        }
        initialize();
        initListener();
        loadData(true, false);
    }

    private void initListener() {
        rlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh restarts at the first page, and loadData clears the list before adding
                // the new rows.
                page = 1;
                loadData(false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request so the next page is fetched. For example, with
                // pages 1 and 2 loaded, pull-up asks for page 3. If that fails, onFinish sets page
                // back to 2, so the next pull-up asks for page 3 again.
                page++;
                loadData(false, true);
            }
        });
        rlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 is ignored, and row i maps to mDataSet index i - 1 because the list's
                // positions run one ahead of the data.
                if (i != 0) {
                    Intent intent = new Intent(AttentionActivity.this, PersonalInfoActivity.class);
                    intent.putExtra("BUNDLE_KEY_TARGET_JID", mDataSet.get(i - 1).system_user_id);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadData(final boolean showLoading, final boolean loadMore) {
        new BaseNetworkTask(getLoadingView(), this, showLoading) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                if (isSuccess) {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                    // A response without "list" leaves the rows unchanged, but the adapter is
                    // still notified.
                    if (jsonObject.has("list")) {
                        JsonArray jsonArray = jsonObject.get("list").getAsJsonArray();

                        Type type = new TypeToken<ArrayList<FanModel>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<FanModel> list = gson.fromJson(jsonArray, type);
                        // A load-more that returns an empty page adds nothing and keeps the
                        // earlier rows.
                        if (!loadMore) {
                            mDataSet.clear();
                        }
                        mDataSet.addAll(list);
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (loadMore) {
                    page--;
                }
                // The empty-state prompt with a discover button appears only for the followed
                // list, never for fans.
                if (mDataSet.size() == 0 && !REQUEST_FOR_MY_FANS.equals(action_name)) {
                    getLoadingView().setButtonText(R.string.to_discover).
                            setOnAddButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(AttentionActivity.this, DiscoverActivity.class));
                                }
                            }).setStatus(R.string.promote_no_attentions, LoadingView.TYPE_WITH_BUTTON);
                }
                // Runs on success and on failure, so the pull indicator stops either way.
                rlv.onRefreshComplete();
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // Both calls take the logged-in user's member_session_id, the target id as a
                // string, the current page and a page size of 10.
                return REQUEST_FOR_MY_FANS.equals(action_name) ?
                        UserController.getInstance().myFans(UserController.getInstance().
                                        getUserInfo(getApplicationContext()).member_session_id,
                                String.valueOf(system_user_id), page, 10) :
                        UserController.getInstance().
                                getMyAttention(UserController.getInstance()
                                        .getUserInfo(getApplicationContext()).member_session_id,
                                        String.valueOf(system_user_id), page, 10);
            }

        }.execute();
    }

    @Override
    public int getLayoutId() {
        return R.layout.v_common_rlv;
    }

    private void initialize() {
        rlv = (PullToRefreshListView) findViewById(R.id.rlv);
        // Mode BOTH enables both pull-down refresh and pull-up loading, which initListener
        // handles.
        rlv.setMode(PullToRefreshBase.Mode.BOTH);
        mDataSet = new ArrayList<>();
        mAdapter = new CommonAdapter<FanModel>(this, mDataSet, R.layout.item_lv_fans_info) {
            @Override
            public void convert(ViewHolder helper, FanModel item) {
                helper.setImageByUrl(R.id.ivAvatar, item.header);
                // A gender of "0" shows the female symbol, and any other value shows the male one.
                helper.setImageResource(R.id.ivSex, item.gender.equals("0") ? R.drawable.ic_female_symbol : R.drawable.ic_male_symbol);
                helper.setText(R.id.tvUserName, item.nick_name);
                helper.setImageByUrl(R.id.iv_brand_icon, item.brand_icon);
            }
        };
        rlv.setAdapter(mAdapter);
    }

    /**
     * EventBus delivers posted String events here on the main thread through its onEventMainThread
     * naming. Only "ATTENTION_SUCCESS" triggers a reload from page 1, done without the loading
     * view.
     */
    public void onEventMainThread(String action) {
        if ("ATTENTION_SUCCESS".equals(action)) {
            page = 1;
            loadData(false, false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
