/*
 * Shows one service's name, introduction and duration. onCreate reads the service id and merchant
 * id from the intent, binds the three TextViews, and then starts loadData. The request sends the
 * session id with both ids, and onFinish parses the "service" object into a CommentModel that
 * fillUi writes to the views. The views must be bound before the callback can reach fillUi.
 */
package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.SubjectsController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.CommentModel;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.TimeFormatUtils;

/**
 * 服务详情
 */
public class ServerDetailActivity extends BaseActivity {
    /**
     * 服务ID
     */
    public final static String DATA_ID = "SERVER_ID";

    /**
     * 服务商ID
     */
    public final static String MERCHANT_ID = "MERCHANT_ID";

    private TextView tvSubjectName;
    private TextView tvServerTime;
    private TextView tvIntro;

    @Override
    public int getLayoutId() {
        return R.layout.ac_serverdetail;
    }

    private String id;
    private String merchant_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.subject_detail);

        // Either id is null if its extra is missing.
        id =getIntent().getStringExtra(DATA_ID);
        merchant_id =getIntent().getStringExtra(MERCHANT_ID);
        initialize();
        loadData();
    }

    private void loadData() {
        // Without a service id, no request is made and the views stay blank.
        if (!StringUtils.isEmpty(id)) {
            new BaseNetworkTask(getLoadingView(), ServerDetailActivity.this, true) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                    if (isSuccess) {
                        DebugUtil.o(response.response);
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(response.response).getAsJsonObject();
                        // A successful response without a "service" object leaves the views blank.
                        if (jsonObject.has("service")) {
                            JsonObject object = jsonObject.get("service").getAsJsonObject();
                            CommentModel serverItem = new Gson().fromJson(object, CommentModel.class);
                            fillUi(serverItem);
                        }
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return SubjectsController.getInstance()
                            .getSubjectDetail(
                                    UserController.getInstance()
                                            .getUserInfo(getApplicationContext()).member_session_id,
                                    id,
                                    merchant_id);
                }
            }.execute();

        }

    }

    private void fillUi(CommentModel serverItem) {
        tvSubjectName.setText(serverItem.service_name);
        tvIntro.setText(serverItem.intro);
        // timeout is parsed as a number of minutes and formatted into days, hours and minutes. A
        // non-numeric string makes parseDouble throw.
        tvServerTime.setText(TimeFormatUtils.minConvertDayHourMin(Double.parseDouble(serverItem.timeout)));
    }

    private void initialize() {
        tvSubjectName = (TextView) findViewById(R.id.tvSubjectName);
        tvServerTime = (TextView) findViewById(R.id.tvServerTime);
        tvIntro = (TextView) findViewById(R.id.tvIntro);
    }
}
