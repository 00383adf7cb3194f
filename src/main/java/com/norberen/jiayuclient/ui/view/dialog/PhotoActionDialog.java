/*
 * Bottom sheet with preview and delete actions; each tap reports TYPE_PREVIEW or TYPE_DELETE to
 * the optional listener and then dismisses. onCreate inflates the layout, sets the window
 * animation style, pins the window to the bottom at full width and binds the two text views.
 */
package com.norberen.jiayuclient.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norberen.jiayuclient.R;

public class PhotoActionDialog extends Dialog implements View.OnClickListener {

    /**
     * Values passed to OnResultListener.onResult: 0 for preview and 1 for delete.
     */
    public static final int TYPE_PREVIEW = 0;
    public static final int TYPE_DELETE = 1;

    private TextView tvDelete;
    private TextView tvPreview;

    private OnResultListener mListener;

    public PhotoActionDialog(Activity activity, OnResultListener listener) {
        super(activity, R.style.dialog_bottom);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_photo_action);
        // The bottom dialog style also serves as the window's enter and exit animation.
        getWindow().getAttributes().windowAnimations = R.style.dialog_bottom;
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Full width, so the sheet spans the bottom edge of the screen.
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        initialize();
    }

    private void initialize() {
        tvPreview = (TextView) findViewById(R.id.tvPreview);
        tvDelete = (TextView) findViewById(R.id.tvDelete);

        tvDelete.setOnClickListener(this);
        tvPreview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPreview:
                // The listener is told before dismiss; with no listener the tap only closes the
                // sheet.
                if (mListener != null) mListener.onResult(TYPE_PREVIEW);
                dismiss();
                break;
            case R.id.tvDelete:
                if (mListener != null) mListener.onResult(TYPE_DELETE);
                dismiss();
                break;
        }
    }

    public interface OnResultListener {
        void onResult(int choice);
    }
}
