/*
 * Base for network requests run as an AsyncTask. Subclasses supply onWorking, which runs on the
 * background thread and returns a JiaYuHttpResponse, and onFinish, which receives the outcome on
 * the UI thread. An optional LoadingView is shown before the request, and the connectivity check
 * runs first only when an Activity was given. onPostExecute then sorts the result into a
 * server-side error, a missing connection or an HTTP failure, and reports to the user only when an
 * Activity is set.
 */
package com.norberen.jiayuclient.network;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayuclient.ui.view.dialog.CommonAlertDialog;
import com.norberen.jiayuclient.utils.PrefUtil;
import com.norberen.jiayuclient.utils.ToastUtil;

/**
 * Http通讯的基类
 * 所有通过HttpClient通讯的类继承此类
 * 包含了些基本操作
 */
public abstract class BaseNetworkTask extends AsyncTask<Object, Object, Object> {

    public LoadingView mLoadingView;

    public Activity mActivity;

    /**
     * Controls only whether the view is shown; hiding happens whenever a view exists.
     */
    public boolean mShowLoadingView = false;

    /**
     * Constructors without an Activity leave mActivity null, which skips the connectivity check
     * and all toasts, dialogs and the login redirect.
     */
    public BaseNetworkTask(LoadingView loadingView, Activity activity, boolean showLoadingView) {
        mLoadingView = loadingView;
        mActivity = activity;
        mShowLoadingView = showLoadingView;
    }

    public BaseNetworkTask(Activity activity, boolean showLoadingView) {
        mActivity = activity;
        mShowLoadingView = showLoadingView;
    }

    public BaseNetworkTask(LoadingView loadingView, boolean showLoadingView) {
        mLoadingView = loadingView;
        mShowLoadingView = showLoadingView;
    }

    public BaseNetworkTask(boolean showLoadingView) {
        mShowLoadingView = showLoadingView;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        JiaYuHttpResponse response;
        if (mActivity != null) {
            if (!NetworkUtil.netWorkAvailable(mActivity)) {
                response = new JiaYuHttpResponse();
                // -10000 marks "no network" without calling onWorking, and onPostExecute checks
                // for this value.
                response.httpCode = -10000;
            } else {
                response = onWorking();
            }
        } else {
            response = onWorking();
        }
        return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mLoadingView != null && mShowLoadingView) {
            mLoadingView.show();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (mLoadingView != null) {
            mLoadingView.hide();
        }
        JiaYuHttpResponse response = ((JiaYuHttpResponse) o);
        // Success needs both HTTP 200 and server code 0. Server code 2 clears the stored user and
        // opens LoginActivity, any other non-zero code toasts the server message, and both call
        // onFinish with false.
        if (response != null && response.httpCode == 200) {
            if (response.code != 0) {
                //---------------------服务器端的返回异常--------------
                switch (response.code) {
                    case 2:
                        if (mActivity != null) {
                            PrefUtil.getInstance(mActivity).removeUserInfo();
                            ToastUtil.showToast(mActivity, R.string.you_have_been_kick_out_please_relog);
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                        }
                        break;
                    default:
                        if (mActivity != null) {
                            ToastUtil.showToast(mActivity, response.message);
                        }
                        break;
                }
                onFinish(response, false);
            } else {
                onFinish(response, true);
            }
        }
        //------------------这里写网络异常的处理---------------------
        else if (response != null && response.httpCode == -10000 && mActivity != null) {
            // In this offline branch only the dialog appears, and subclasses get no onFinish call.
            new CommonAlertDialog(mActivity, R.string.network_error, mActivity.getString(R.string.network_error_tips),
                    new CommonAlertDialog.OnChoisenListener() {
                        @Override
                        public void onResult(boolean isPositiveChoisen) {
                        }
                    }).show();
        } else {
            // This branch also covers a null response, which is passed on to onFinish as null. The
            // toast uses httpMessage's default text when the client never set it.
            if (response != null && response.httpMessage != null && mActivity != null) {
                ToastUtil.showToast(mActivity, response.httpMessage);
            }
            onFinish(response, false);
        }

    }

    protected abstract JiaYuHttpResponse onWorking();

    protected abstract void onFinish(JiaYuHttpResponse response, boolean doneSuccess);

}
