/*
 * Shows nearby events in two pull-to-refresh lists, one for all events and one for subscribed
 * ones, and a radio group in the title bar switches which list is visible. Both lists go through
 * loadData. It reads the stored user location, asks DiscoverController for a page of 20 events of
 * type 1 (all) or 2 (subscribed), and parses the response's "list" array with Gson. The rows then
 * replace or extend the matching backing list before its adapter is notified. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, and a posted PUBLISH_NEW_EVENT
 * string reloads the full list.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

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

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DiscoverActivity extends BaseActivity {


    private List<EventModel> mDataAll;
    private List<EventModel> mDataSubscribed;
    private DiscoverListViewAdapter adapterAll;
    private DiscoverListViewAdapter adapterSubscribed;
    private PullToRefreshListView rlvSubscribed;
    private PullToRefreshListView rlvALL;
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy; without this registration onEventMainThread
        // would never receive the PUBLISH_NEW_EVENT notice.
        EventBus.getDefault().register(this);

        // The custom title layout's two buttons are found by tag: "Left" goes back and "Right"
        // opens the screen for publishing a new event.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.cp_discover_title,null);

        view.findViewWithTag("Left").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        view.findViewWithTag("Right").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DiscoverActivity.this, PublishNewEventActivity.class));
            }
        });

        radioGroup = (RadioGroup) view.findViewById(R.id.rbType);

        // Only one list is visible at a time: the events button shows the full list and any other
        // choice shows the subscribed one. The two list fields are assigned in initialize(), which
        // runs after this listener is attached; the callback itself only fires on a later change
        // of the checked button.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbEvents) {
                    rlvALL.setVisibility(View.VISIBLE);
                    rlvSubscribed.setVisibility(View.GONE);
                } else {
                    rlvSubscribed.setVisibility(View.VISIBLE);
                    rlvALL.setVisibility(View.GONE);
                }
            }
        });

        getTitleBar().setCustomTitleBar(view);

        initialize();

    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_discover;
    }

    private void initialize() {
        // The adapters hold references to these two lists, so later loads clear and fill them in
        // place rather than assigning new lists.
        mDataAll = new ArrayList<>();
        mDataSubscribed = new ArrayList<>();

        adapterAll = new DiscoverListViewAdapter(this, mDataAll);
        adapterSubscribed = new DiscoverListViewAdapter(this, mDataSubscribed);

        rlvALL = (PullToRefreshListView) findViewById(R.id.rlvAll);

        rlvALL.setAdapter(adapterAll);

        // BOTH enables pulling down to refresh from the first page and pulling up to append the
        // next page.
        rlvALL.setMode(PullToRefreshBase.Mode.BOTH);

        rlvALL.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false, false, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false, true, true);
            }
        });

        // Fetches the first page of the full list right away; the subscribed list gets its own
        // first load below.
        loadData(false, false, true);

        rlvSubscribed = (PullToRefreshListView) findViewById(R.id.rlvSubscribed);

        rlvSubscribed.setAdapter(adapterSubscribed);

        rlvSubscribed.setMode(PullToRefreshBase.Mode.BOTH);

        rlvSubscribed.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData(false, false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadData(false, true, false);
            }
        });

        loadData(false, false, false);


    }

    /**
     * Counts the subscribed list's pages; the requests work their page out themselves.
     */
    private int page;

    /**
     * loadMore appends to the current rows instead of replacing them. all selects the full list
     * over the subscribed one. Nothing is requested when no user location is stored.
     */
    public void loadData(boolean showLoading, final boolean loadMore, final boolean all) {

        // Without a stored location no request is made, and the else branch only stops the refresh
        // indicator of the list that asked.
        LocationModel model = UserController.getInstance().getUserLoc(getApplicationContext());

        if (model != null) {
            // Copied into final strings so the anonymous task can read them in onWorking.
            final String longitude = String.valueOf(model.lon);
            final  String latitude = String.valueOf(model.lat);
            new BaseNetworkTask(this, showLoading) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                    if (isSuccess) {
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                        if (jsonObject.has("list")) {
                            JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                            Type listType = new TypeToken<ArrayList<EventModel>>() {
                            }.getType();
                            Gson gson = new Gson();
                            List<EventModel> listData = gson.fromJson(jsonArray, listType);
                            // A partial last page is asked for again; skip the rows of it already held.
                            if (loadMore) {
                                // With 45 rows held, held is 5; page 3 comes back with rows 41 to
                                // 60 and its first five are dropped. With 40 rows held is 0 and
                                // nothing is dropped. Math.min keeps subList in range when fewer
                                // rows come back than held.
                                int held = (all ? mDataAll.size() : mDataSubscribed.size()) % 20;
                                listData = listData.subList(Math.min(held, listData.size()), listData.size());
                            }
                            // A refresh empties the list first, so the first page replaces the old
                            // rows instead of piling onto them.
                            if (!loadMore) {
                                if (all)
                                    mDataAll.clear();
                                else
                                    mDataSubscribed.clear();
                            }

                            if (all)
                                mDataAll.addAll(listData);
                            else
                                mDataSubscribed.addAll(listData);
                        }
                        // The adapter is notified on every successful response, even one with no
                        // "list" key, in which case the rows stay as they were.
                        if (all)
                            adapterAll.notifyDataSetChanged();
                        else
                            adapterSubscribed.notifyDataSetChanged();
                    }
                    // Runs on failure too, so the pull indicator always closes.
                    if (all) {
                        rlvALL.onRefreshComplete();
                    } else {
                        rlvSubscribed.onRefreshComplete();
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    // The type sent to the server is 1 for the full list and 2 for the subscribed
                    // list.
                    int type = all ? 1 : 2;
                    // A refresh asks for the first page. Loading more works the page out from the
                    // rows already held at 20 per page: with 40 rows it asks for page 3, and 45
                    // rows also map to page 3.
                    final int dataSize = all ? mDataAll.size() : mDataSubscribed.size();
                    // Both calls send the user's session id, a page size of 20 and the stored
                    // coordinates; only the page number differs.
                    return loadMore ? DiscoverController.getInstance()
                            .getEvents(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, dataSize / 20 + 1, 20, String.valueOf(1), longitude, latitude, type) :
                            DiscoverController.getInstance().getEvents(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, 1, 20, String.valueOf(1), longitude, latitude, type);
                }
            }.execute();
        } else {
            (all ? rlvALL : rlvSubscribed).onRefreshComplete();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus calls this on the main thread for each posted String; only
     * PUBLISH_NEW_EVENT acts, reloading the full list from the first page so a newly published
     * event appears.
     */
    public void onEventMainThread(String str) {
        if (str.equals("PUBLISH_NEW_EVENT")) {
            loadData(false, false, true);
        }
    }

}
