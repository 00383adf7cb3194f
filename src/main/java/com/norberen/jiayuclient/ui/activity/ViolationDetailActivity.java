/*
 * Queries the traffic violations of the car passed in the intent, lists each record and shows
 * totals for the count, points and fines. A network task calls ViolationController.query with the
 * car's city, hphm, engineno and classno, and decodes the response's "lists" array into the
 * adapter's list. fillUi then sums the records, writes the totals and today's date onto the car
 * model, saves it for the logged-in user and posts "QUERY_VIOLATION_SUCCESS" on EventBus. An empty
 * result hides the header and shows a no-data status.
 */
package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.ViolationController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.JuHeCarModel;
import com.norberen.jiayuclient.persistence.VioLationRecordModel;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViolationDetailActivity extends BaseActivity {

    private TextView tvcount;
    private TextView tvfen;
    private TextView tvmoney;
    /**
     * Backing list of mAdapter, refilled in place so the adapter keeps the same reference.
     */
    private List<VioLationRecordModel> mDataSet;
    private CommonAdapter mAdapter;
    private ListView rlv;
    private JuHeCarModel mJuHeCarModel;
    private LinearLayout llhead;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleBar().setTitle(R.string.violation_detail);
        mDataSet = new ArrayList<>();
        // Read from the serializable extra "JuHeCarModel"; when it is absent, no request is made
        // and the list stays empty.
        mJuHeCarModel = (JuHeCarModel) getIntent().getSerializableExtra("JuHeCarModel");
        initialize();
        initAdapter();
        if (mJuHeCarModel != null) {
            loadData(true);
        }
    }

    private void initAdapter() {
        mAdapter = new CommonAdapter<VioLationRecordModel>(this, mDataSet, R.layout.item_violation_detail_info) {
            @Override
            public void convert(ViewHolder helper, VioLationRecordModel item) {
                helper.setText(R.id.tv_code, item.code);
                helper.setText(R.id.tv_time, item.date);
                helper.setText(R.id.tv_area, item.area);
                helper.setText(R.id.tv_act, item.act);
                // Builds one line from the points and the fine, each followed by its unit string,
                // joined by a comma.
                helper.setText(R.id.tv_result, getString(R.string.kou) + item.fen + getString(R.string.unit_fen) + "," + getString(R.string.fine) +
                        item.money + getString(R.string.unit_rmb));
            }
        };
        rlv.setAdapter(mAdapter);
    }

    private void loadData(boolean showLoading) {
        new BaseNetworkTask(getLoadingView(),
                this, showLoading) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                // The header is shown first and hidden again below if the list ends up empty,
                // which covers a failed request, a missing "lists" field and an empty array.
                llhead.setVisibility(View.VISIBLE);
                if (success) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(response.response).getAsJsonObject();
                    // Without "lists", the earlier data stays and fillUi is not called.
                    if (object.has("lists")) {
                        Type type = new TypeToken<ArrayList<VioLationRecordModel>>() {}.getType();
                        JsonArray jsonArray = object.get("lists").getAsJsonArray();
                        List<VioLationRecordModel> list = new Gson().fromJson(jsonArray, type);
                        mDataSet.clear();
                        mDataSet.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        fillUi();
                    }
                }
                if (mDataSet.size() == 0) {
                    llhead.setVisibility(View.GONE);
                    getLoadingView().setStatus(R.string.promote_no_data, LoadingView.TYPE_TEXT_ONLY);
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return ViolationController.getInstance()
                        .query(mJuHeCarModel.city, mJuHeCarModel.hphm, mJuHeCarModel.engineno, mJuHeCarModel.classno);
            }
        }.execute();
    }

    /**
     * Sums points and fines over all records. For example, records of 3 points/200 and 6
     * points/100 give a count of 2, 9 points and 300.
     */
    private void fillUi() {
        String count = mDataSet.size() + getString(R.string.unit_count);
        int fen_total = 0;
        int total_money = 0;
        for (VioLationRecordModel model : mDataSet) {
            fen_total += model.fen;
            total_money += model.money;
        }
        tvcount.setText(count);
        tvfen.setText(fen_total + getString(R.string.unit_fen));
        tvmoney.setText(total_money + getString(R.string.unit_rmb));
        // Totals are stored on the car model so the saved copy reflects this query; the date uses
        // the pattern yyyy-MM-dd.
        mJuHeCarModel.count = mDataSet.size();
        mJuHeCarModel.total_fen = fen_total;
        mJuHeCarModel.total_money = total_money;
        mJuHeCarModel.last_query_time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        String system_user_id = UserController.getInstance().getUserInfo(getApplicationContext()).jid;
        // Saving and the event happen only when the user's jid is non-empty; otherwise the totals
        // are shown but not stored.
        if (!StringUtils.isEmpty(system_user_id)) {
            ViolationController.getInstance().saveJuHeCarInfo(getApplicationContext(), mJuHeCarModel, system_user_id);
            EventBus.getDefault().post("QUERY_VIOLATION_SUCCESS");
        }
    }

    @Override public int getLayoutId() {
        return R.layout.ac_violation_detail;
    }

    private void initialize() {
        tvcount = (TextView) findViewById(R.id.tv_count);
        tvfen = (TextView) findViewById(R.id.tv_fen);
        tvmoney = (TextView) findViewById(R.id.tv_money);
        llhead = (LinearLayout) findViewById(R.id.ll_head);
        rlv = (ListView) findViewById(R.id.rlv);
    }
}
