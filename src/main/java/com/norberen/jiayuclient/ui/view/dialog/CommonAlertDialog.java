/*
 * Centered alert with two text buttons. The constructors store a title resource, a content string,
 * a listener and optional flags that hide either button. onCreate inflates the layout, sizes the
 * window and calls initialize to bind the views. A tap on either button reports a boolean to the
 * listener and dismisses, so the dialog closes after any choice.
 */
package com.norberen.jiayuclient.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norberen.jiayuclient.R;

/**
 * 通用的AlertDialog
 */
public class CommonAlertDialog extends Dialog implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvPositive;
    private TextView tvNegative;
    private String strContent;
    private int resIdTitle;
    /**
     * May be null; each callback is guarded, so the dialog still closes without a listener.
     */
    public OnChoisenListener mListener;
    private boolean hidePositive;
    private boolean hideNegative;

    /**
     * This constructor leaves both buttons visible, since the hide flags default to false.
     */
    public CommonAlertDialog(Context context, int title, String content, OnChoisenListener onChoisenListener) {
        super(context, R.style.dialog_center);
        resIdTitle = title;
        strContent = content;
        mListener = onChoisenListener;
    }

    public CommonAlertDialog(Context context, int title, String content, OnChoisenListener onChoisenListener, boolean hidePos, boolean hideNege) {
        super(context, R.style.dialog_center);
        resIdTitle = title;
        strContent = content;
        mListener = onChoisenListener;
        hidePositive = hidePos;
        hideNegative = hideNege;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_common_alert);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The window is centered and wraps its content instead of spanning the screen.
        wlp.gravity = Gravity.CENTER;
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        initialize();
    }

    private void initialize() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvPositive = (TextView) findViewById(R.id.tvPositive);
        tvNegative = (TextView) findViewById(R.id.tvNegative);

        // The title goes to setText(int), so it must be a valid string resource id.
        tvTitle.setText(resIdTitle);
        tvContent.setText(strContent);

        // GONE removes a hidden button from the layout entirely; it still gets the click listener
        // but cannot be tapped.
        if (hideNegative) {
            tvNegative.setVisibility(View.GONE);
        }
        if (hidePositive) {
            tvPositive.setVisibility(View.GONE);
        }

        tvPositive.setOnClickListener(this);
        tvNegative.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Negative reports false and positive reports true; the listener runs before dismiss.
            case R.id.tvNegative:
                if (mListener != null) mListener.onResult(false);
                dismiss();
                break;
            case R.id.tvPositive:
                if (mListener != null) mListener.onResult(true);
                dismiss();
                break;
        }
    }

    public CommonAlertDialog setRightTextViewRes(int resId) {
        return this;
    }

    public interface OnChoisenListener {
        void onResult(boolean right);
    }
}
