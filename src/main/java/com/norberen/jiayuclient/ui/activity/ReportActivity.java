/*
 * Lets the user report another user: it reads the target id from the Intent, tracks the chosen
 * reason as a number from the radio group, and on submit sends one network request with the
 * session id, target id and reason, then closes on success. The reason starts at 1 to match the
 * button that is checked by default.
 */
package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.utils.ToastUtil;

/**
 * 举报页面
 */
public class ReportActivity extends BaseActivity {

    public static final String BUNDLE_KEY_TARGET_JID = "BUNDLE_KEY_TARGET_JID";
    private RadioGroup rgType;
    private LinearLayout llSubmit;
    private TextView tvPromote;
    /**
     * Must start at the value for rbPornography, because the default check below happens before
     * the listener is attached and so never updates this field.
     */
    private int type = 1;
    public String mTargetJid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.report);
        // The profile sends the id as an Integer, the other callers as a String.
        mTargetJid = String.valueOf(getIntent().getExtras().get(BUNDLE_KEY_TARGET_JID));
        initialize();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_report;
    }

    private void initialize() {
        tvPromote = (TextView) findViewById(R.id.tvPromote);
        rgType = (RadioGroup) findViewById(R.id.rgType);
        llSubmit = (LinearLayout) findViewById(R.id.llSubmit);

        // 设置默认选中
        rgType.check(R.id.rbPornography);

        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each reason button maps to a fixed code from 1 to 7; an id not listed leaves the
                // previous value.
                switch (checkedId) {
                    case R.id.rbPornography:
                        type = 1;
                        break;
                    case R.id.rbViolence:
                        type = 2;
                        break;
                    case R.id.rbReactionary:
                        type = 3;
                        break;
                    case R.id.rbAdvertising:
                        type = 4;
                        break;
                    case R.id.rbHarassment:
                        type = 5;
                        break;
                    case R.id.rbFakeInfo:
                        type = 6;
                        break;
                    case R.id.rbMisc:
                        type = 7;
                        break;
                }
            }
        });

        llSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current reason code; each tap on submit starts a new request.
                reportUser(type);
            }
        });
    }

    /**
     * 举报用户
     *
     * @param type
     */
    public void reportUser(final int type) {
        // Uses the loading view while the request runs; on failure the page stays open so the user
        // can try again.
        new BaseNetworkTask(getLoadingView(), true) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccessful) {
                if (isSuccessful) {
                    ToastUtil.showToast(getApplicationContext(), R.string.promote_report_success);
                    finish();
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // The reason code is sent as its decimal string, e.g. 3 becomes "3".
                return UserController.getInstance().reportUser(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, mTargetJid, String.valueOf(type));
            }
        }.execute();
    }
}
