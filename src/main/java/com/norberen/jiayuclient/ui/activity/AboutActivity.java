/*
 * Shows the about screen. onCreate sets the title, then init looks up the rows and makes this
 * activity their click listener, then loadDate writes the app description followed by the
 * installed version name into the version text. Clicking a row opens the terms, contact or
 * feedback screen.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberen.jiayuclient.R;

public class AboutActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout terms, contact_us, feedback;
    private TextView tvVersionInfo;
    private String current_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.about_caryu);
        init();
        loadDate();
    }

    /**
     * Must run after init, because it writes into tvVersionInfo, which init looks up.
     */
    private void loadDate() {
        current_version = getCurrentVersionName();
        tvVersionInfo.setText(getString(R.string.app_des) + current_version);
    }

    /**
     * Reads versionName from the package manager's record of this app's own package. Flags 0 asks
     * for no extra package details.
     */
    private String getCurrentVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    private void init() {
        terms = (LinearLayout) findViewById(R.id.llTermsOfService);
        contact_us = (LinearLayout) findViewById(R.id.llContactUs);
        feedback = (LinearLayout) findViewById(R.id.llFeedbacek);
        tvVersionInfo = (TextView) findViewById(R.id.tvVersionInfo);
        terms.setOnClickListener(this);
        contact_us.setOnClickListener(this);
        feedback.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_about;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Only the three rows wired in init reach this
        // handler, and any other id falls to default and does nothing.
        switch (v.getId()) {
            case R.id.llTermsOfService:
                startActivity(new Intent(this, TermsActivity.class));
                break;
            case R.id.llContactUs:
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case R.id.llFeedbacek:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            default:
                break;
        }
    }

}
