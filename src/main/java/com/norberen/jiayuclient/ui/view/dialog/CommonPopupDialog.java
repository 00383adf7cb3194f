/*
 * Centered dialog that lists the entries of a string-array resource under a title and subtitle;
 * tapping an entry reports its position and closes the dialog. The constructor loads the array,
 * and onCreate inflates the layout and sizes the window. initialize then copies the array into a
 * list, binds it through a CommonAdapter and installs the item click handler.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CommonPopupDialog extends Dialog {
    private int resIdTitle, resSubTitle;
    private TextView tvTitle, subTitle;
    private ListView listView;
    private MyItemClickListener mListener;
    private CommonAdapter adapter;
    private List<String> list;
    private String[] content_array;

    /**
     * Uses the default dialog theme and an empty array, so the list shows no entries.
     */
    public CommonPopupDialog(Context context) {
        super(context);
        content_array = new String[0];
    }

    public CommonPopupDialog(Context context, final int title, final int subTitle, int resID, MyItemClickListener listener) {
        super(context, R.style.dialog_center);
        this.resIdTitle = title;
        this.resSubTitle = subTitle;
        // The string array is read here in the constructor, while the views are built only in
        // onCreate.
        content_array = context.getResources().getStringArray(resID);
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_pop_up);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        initialize();
    }

    private void initialize() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // A resource id of 0 keeps the layout's own text; the subtitle is handled the same way.
        if (resIdTitle != 0) tvTitle.setText(resIdTitle);
        subTitle = (TextView) findViewById(R.id.tvSubTitle);
        if (resSubTitle != 0) subTitle.setText(resSubTitle);
        listView = (ListView) findViewById(R.id.listView);
        // Entries are copied in order, so a reported position is also an index into the string
        // array.
        list = new ArrayList<>();
        for (String str : content_array) {
            list.add(str);
        }
        // Each row inflates item_pop_tv and shows its string in the tv_pop_up text view.
        adapter = new CommonAdapter<String>(getContext(), list, R.layout.item_pop_tv) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.tv_pop_up, item);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback runs before dismiss, so the caller gets the choice while the dialog
                // is still showing.
                mListener.onItemClick(position);
                dismiss();
            }
        });
    }

    public interface MyItemClickListener {
        void onItemClick(int position);
    }
}
