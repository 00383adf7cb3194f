package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.SystemMessageController;
import com.norberen.jiayuclient.persistence.SystemMessageModel;
import com.norberen.jiayuclient.ui.adapter.SystemMessageListViewAdapter;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends BaseActivity {

    private PullToRefreshListView rlv;
    private SystemMessageListViewAdapter smlva;
    private List<SystemMessageModel> data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleBar().setTitle(R.string.system_msg);
        // initialize must run first. It creates data and the adapter that shares that list, so
        // addAll followed by notify shows the messages. They are read once here, with no network
        // call, and are marked read once shown.
        initialize();
        data.addAll(SystemMessageController.getInstance().getAllSystemMessageList(getApplicationContext()));
        smlva.notifyDataSetChanged();
        for (SystemMessageModel message : data) {
            SystemMessageController.getInstance().updateMessageStatus(getApplicationContext(), message.msgId);
        }
    }

    private void initialize() {
        data = new ArrayList<>();
        rlv = (PullToRefreshListView) findViewById(R.id.rlv);
        smlva = new SystemMessageListViewAdapter(SystemMessageActivity.this, data);
        rlv.setAdapter(smlva);

    }

    @Override
    public int getLayoutId() {
        return R.layout.v_common_rlv;
    }
}
