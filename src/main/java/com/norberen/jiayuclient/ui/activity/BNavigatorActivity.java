package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norberen.jiayuclient.R;

/**
 * The navigation screen that the navigation SDK's onJumpToNavigator opens. Without the SDK's
 * guidance it shows the route it was given: start and end, each a name and a point.
 */
public class BNavigatorActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.ac_navigator;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.navi_title);
        Bundle route = getIntent().getExtras();
        ((TextView) findViewById(R.id.tvStart)).setText(getString(R.string.navi_start,
                route.getString("start_name"), route.getDouble("start_lat"), route.getDouble("start_lon")));
        ((TextView) findViewById(R.id.tvEnd)).setText(getString(R.string.navi_end,
                route.getString("end_name"), route.getDouble("end_lat"), route.getDouble("end_lon")));
    }
}
