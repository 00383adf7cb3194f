/*
 * Bottom dialog that builds one vertical wheel per string array passed in, keeps each wheel's
 * current text in mSelection and hands that array to the listener on confirm. The constructor
 * stores the data and gives each wheel its own view id. onCreate inflates the panel and calls
 * initialize, which creates the wheels, positions them from the given selection and wires their
 * change listeners; only then is the window moved to the bottom at full width. Cancel (tvLeft)
 * dismisses without a callback.
 */
package com.norberen.jiayuclient.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.view.spinnerwheel.AbstractWheel;
import com.norberen.jiayuclient.ui.view.spinnerwheel.OnWheelChangedListener;
import com.norberen.jiayuclient.ui.view.spinnerwheel.WheelVerticalView;
import com.norberen.jiayuclient.ui.view.spinnerwheel.adapters.ArrayWheelAdapter;

/**
 * 通用的轮轴选择对话框，每组数据对应一个轮轴
 */
public class CommonWheelDialog extends Dialog implements View.OnClickListener {

    private int[] mIds;
    private int mtitle;
    private LinearLayout mllWheelPanel;
    private String[][] mData;
    private TextView tvTitle;
    private TextView tvLeft;
    private TextView tvRight;
    private OnSelectedListener mListener;
    /**
     * Holds each wheel's displayed text by index. A passed-in array of matching length is used as
     * is, so the caller's own array is written to as the wheels turn.
     */
    private String[] mSelection;

    /**
     * The theme argument is ignored; the bottom style is always used.
     */
    private CommonWheelDialog(Context context, int theme) {
        super(context, R.style.dialog_bottom);
    }

    public CommonWheelDialog(Context context, int titleRes, OnSelectedListener listener, String[] selection, String[]... data) {
        super(context, R.style.dialog_bottom);
        mtitle = titleRes;
        mListener = listener;
        mSelection = selection;
        mData = data;
        mIds = new int[data.length];
        // Consecutive ids from a fixed base, one distinct id per wheel, with mIds.length matching
        // the number of data arrays.
        for (int i = 0; i < mIds.length; i++) mIds[i] = 0x1101 + i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_common_wheel);
        initialize();
        getWindow().getAttributes().windowAnimations = R.style.dialog_bottom;
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public CommonWheelDialog setListener(OnSelectedListener listener) {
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
                    // Passes the live selection array itself, not a copy.
                    mListener.onSelected(mSelection);
                }
                dismiss();
                break;
        }
    }

    private void initialize() {
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRight = (TextView) findViewById(R.id.tvRight);
        mllWheelPanel = (LinearLayout) findViewById(R.id.llWheelsPanel);

        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        tvTitle.setText(mtitle);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // One shared params object with weight 1 gives each wheel an equal share of the panel's
        // width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        for (int i = 0; i < mIds.length; i++) {
            WheelVerticalView wvv = (WheelVerticalView) layoutInflater.inflate(R.layout.v_common_wvv, mllWheelPanel, false);
            wvv.setId(mIds[i]);
            mllWheelPanel.addView(wvv, layoutParams);
            wvv.setViewAdapter(new ArrayWheelAdapter<>(getContext(), mData[i]));
            // Stays 0 when the given text is not found in this wheel's data.
            int indexSelection = 0;

            // Preset positions are applied only when the selection has one entry per wheel;
            // otherwise no wheel is positioned here.
            if (mSelection != null && mSelection.length == mData.length) {
                for (int j = 0; j < mData[i].length; j++) {
                    // There is no break, so if a value appears twice the last match wins. For
                    // example, hour data "00" to "23" with selection "08" puts the wheel at index
                    // 8.
                    if (mData[i][j].equals(mSelection[i])) indexSelection = j;
                }
                wvv.setCurrentItem(indexSelection);
            }

            final int whichWheel = i;
            // The listener is added after setCurrentItem, so the initial positioning does not pass
            // through it.
            wvv.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    // Reads the field at call time, so when no selection was passed it writes into
                    // the array created after the loop.
                    mSelection[whichWheel] = mData[whichWheel][newValue];
                }
            });
        }

        // Without a selection of matching length every wheel starts at its first item, and
        // mSelection mirrors that so confirming reports the first items.
        if (mSelection == null || mSelection.length != mData.length) {
            mSelection = new String[mIds.length];
            for (int j = 0; j < mData.length; j++) {
                mSelection[j] = mData[j][0];
            }
        }
    }

    /**
     * Returns "00" through "23", zero-padded to two digits.
     */
    public static String[] get24HoursData() {
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = String.format("%02d", i);
        }
        return hours;
    }

    /**
     * Returns 60 entries, "00" through "59".
     */
    public static String[] get59MinuteData() {
        String[] minutes = new String[60];
        for (int i = 0; i <= 59; i++) {
            minutes[i] = String.format("%02d", i);
        }
        return minutes;
    }

    public interface OnSelectedListener {
        void onSelected(String[] selection);
    }
}
