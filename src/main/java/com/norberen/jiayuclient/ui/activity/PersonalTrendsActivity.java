/*
 * Shows a paged, pull-to-refresh list of one user's recent events; the user's id arrives as an int
 * intent extra. initialize builds the adapter over mData, enables both pull directions and loads
 * the first page. loadData needs a stored location; it requests a page of 10 rows for that user in
 * the background and then either replaces or appends the parsed list. The page field is shared by
 * both pull handlers and the request.
 */
package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.DiscoverController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.EventModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.ui.adapter.DiscoverListViewAdapter;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.DebugUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PersonalTrendsActivity extends BaseActivity {

    private PullToRefreshListView rlv;
    private int page = 1;
    private List<EventModel> mData;
    private DiscoverListViewAdapter adapter;

    /**
     * Read from the BUNDLE_KEY_TARGET_JID int extra, 0 when absent; sent to the server as a
     * string.
     */
    private int system_user_id;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.title_personal_trends);
        system_user_id = getIntent().getIntExtra("BUNDLE_KEY_TARGET_JID", 0);
        initialize();
    }

    @Override public int getLayoutId() {
        return R.layout.v_common_rlv;
    }

    private void initialize() {
        mData = new ArrayList<>();
        adapter = new DiscoverListViewAdapter(this, mData);
        rlv = (PullToRefreshListView) findViewById(R.id.rlv);
        rlv.setAdapter(adapter);

        rlv.setMode(PullToRefreshBase.Mode.BOTH);
        rlv.getRefreshableView();
        rlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down resets to page 1 and replaces the rows. Pull up advances page before
                // the request and appends. page is stepped back if that request fails or is not made.
                page = 1;
                loadData(false, false);
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = page + 1;
                loadData(false, true);
            }
        });
        loadData(false, false);
    }

    /**
     * showLoading is passed to BaseNetworkTask, and every call here passes false. Without a stored
     * location no request is made.
     */
    public void loadData(boolean showLoading, final boolean loadMore) {
        final LocationModel gpsInfo = UserController.getInstance().getUserLoc(getApplicationContext());
        if (gpsInfo != null) {
            final String lon = String.valueOf(gpsInfo.lon);
            final String lat = String.valueOf(gpsInfo.lat);
            new BaseNetworkTask(this, showLoading) {
                @Override protected void onFinish(JiaYuHttpResponse response, boolean isOk) {
                    if (isOk) {
                        DebugUtil.o(response.response);
                        JsonParser mJsonParser = new JsonParser();
                        JsonObject mJsonObject = mJsonParser.parse(response.response).getAsJsonObject();
                        // A response without a list key leaves mData unchanged. When loadMore is
                        // false, the old rows are cleared only if a new list arrived.
                        if (mJsonObject.has("list")) {
                            JsonArray mJsonArray = mJsonObject.getAsJsonArray("list");
                            Type type = new TypeToken<ArrayList<EventModel>>() {
                            }.getType();
                            List<EventModel> newData = new Gson().fromJson(mJsonArray, type);
                            if (!loadMore) mData.clear();
                            mData.addAll(newData);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (loadMore) {
                        page = page - 1;
                    }
                    // Called on every outcome so the pull indicator stops even after a failure.
                    rlv.onRefreshComplete();
                }

                @Override protected JiaYuHttpResponse onWorking() {
                    return DiscoverController.getInstance()
                            .getSomeoneRecent(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id,
                                    page, 10, String.valueOf(system_user_id), lon, lat);
                }
            }.execute();
        } else {
            // Keeps page in step with the last page actually loaded. For example, pulling up from
            // page 2 sets page to 3, and with no location it steps back to 2.
            if (loadMore) page = page - 1;
            rlv.onRefreshComplete();
        }
    }
}
