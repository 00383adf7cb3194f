/*
 * Bottom dialog with two cyclic wheels, one for the hour (0–23) and one for the minute (0–59).
 * Change listeners copy each wheel's index into mValueLeft and mValueRight, and the confirm view
 * hands both values to the listener before dismissing, while the cancel view only dismisses.
 * onCreate inflates the layout and calls initialize to wire the wheels, then places the window at
 * the bottom at full width.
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
import com.norberen.jiayuclient.ui.view.spinnerwheel.AbstractWheel;
import com.norberen.jiayuclient.ui.view.spinnerwheel.OnWheelChangedListener;
import com.norberen.jiayuclient.ui.view.spinnerwheel.WheelVerticalView;
import com.norberen.jiayuclient.ui.view.spinnerwheel.adapters.NumericWheelAdapter;

/**
 * 选择时间(小时/分钟)的轮轴对话框
 */
public class PickTimeDialog extends Dialog implements View.OnClickListener {

    /**
     * Both start at 0 and change only through the wheel listeners, so confirming without scrolling
     * reports 0 and 0.
     */
    private int mValueLeft = 0, mValueRight = 0;
    private int mtitle;
    private WheelVerticalView wvLeft;
    private WheelVerticalView wvRight;
    private TextView tvTitle;
    private TextView tvLeft;
    private TextView tvRight;
    private OnSelectedListener mListener;

    /**
     * The theme argument is ignored in favour of the bottom style.
     */
    private PickTimeDialog(Context context, int theme) {
        super(context, R.style.dialog_bottom);
    }

    public PickTimeDialog(Context context, int titleRes, OnSelectedListener listener) {
        super(context, R.style.dialog_bottom);
        mtitle = titleRes;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_pick_time);
        initialize();
        getWindow().getAttributes().windowAnimations = R.style.dialog_bottom;
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
    }

    /**
     * Returns this so the call can be chained.
     */
    public PickTimeDialog setListener(OnSelectedListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLeft:
                dismiss();
                break;
            case R.id.tvRight:
                if (mListener != null) {
                    // For example, wheels turned to 7 and 05 give onSelected(7, 5); these are
                    // numbers, not the formatted labels.
                    mListener.onSelected(mValueLeft, mValueRight);
                }
                dismiss();
                break;
        }
    }

    private void initialize() {
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRight = (TextView) findViewById(R.id.tvRight);
        wvLeft = (WheelVerticalView) findViewById(R.id.wvLeft);
        wvRight = (WheelVerticalView) findViewById(R.id.wvRight);

        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        tvTitle.setText(mtitle);

        // Both ranges start at 0, so the index a listener receives matches the hour or minute
        // shown.
        wvLeft.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 23));
        // The "%02d" format pads only the minute labels, so 5 shows as "05".
        wvRight.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 59, "%02d"));

        // Cyclic wheels wrap around, so scrolling past 23 or past 59 continues at 0.
        wvLeft.setCyclic(true);
        wvRight.setCyclic(true);

        wvLeft.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                mValueLeft = newValue;
            }
        });

        wvRight.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                mValueRight = newValue;
            }
        });
    }

    public interface OnSelectedListener {
        void onSelected(int left, int right);
    }
}
