/*
 * Sends free-text feedback for the logged-in user. The title bar's right text view, found in the
 * layout by the id tvRight, is wired to onClick, which reads the text and passes it to feedback.
 * Empty text shows a toast and sends nothing. A successful send shows a confirmation and closes
 * the screen.
 */
package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_feedBack;
    private TextView submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.feedback).setRightTextViewRes(R.string.submit);
        init();
    }

    private void init() {
        et_feedBack = (EditText) findViewById(R.id.et_feedback);
        // The submit control is the title bar's right text view, looked up by id from this
        // activity's layout.
        submit = (TextView) findViewById(R.id.tvRight);
        submit.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_feedback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tvRight:
                String content = et_feedBack.getText().toString();
                feedback(content);


                break;
        }

    }

    private void feedback(final String content) {
        if (StringUtils.isEmpty(content)) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_feedback_not_null);
            return;
        } else {
            // Passing false means no loading view is shown while the request runs. A failed
            // request leaves the screen open with the text intact, so the user can tap submit
            // again.
            new BaseNetworkTask(getLoadingView(), this, false) {

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return UserController.getInstance().feedback(UserController
                            .getInstance().getUserInfo(getApplicationContext())
                            .member_session_id, content);
                }

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        ToastUtil.showToast(getApplicationContext(), R.string.toast_feedback_success);
                        finish();
                    }
                }
            }.execute();
        }
    }


}
