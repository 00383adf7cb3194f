/*
 * Settings screen that shows the current cache size and handles four taps: clear the cache, open
 * the about screen, share the app, and log out. onCreate sets the title and then calls initialize.
 * initialize binds the views from the layout given by getLayoutId and registers the activity as
 * the click listener for each tappable view. onClick picks an action by view id. Logging out
 * clears the user locally, posts a QuoteMessageModel with bidCount 0 on the default EventBus, and
 * then replaces this screen with the login screen.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.QuoteMessageModel;
import com.norberen.jiayuclient.utils.CacheManager;

import de.greenrobot.event.EventBus;

/**
 * 设置
 */
public class SystemSettingsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llAbout;
    private LinearLayout llClearCache;
    private TextView tvLogout;
    private TextView tvCache;
    private TextView tvShare;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.settings);
        initialize();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_system_settings;
    }

    /**
     * Views are looked up in the ac_system_settings layout that the base activity inflates. The
     * cache size lookup is wrapped so that a failure only prints a stack trace and the label keeps
     * its layout text.
     */
    private void initialize() {
        llAbout = (LinearLayout) findViewById(R.id.llAbout);
        llClearCache = (LinearLayout) findViewById(R.id.llClearCache);
        tvLogout = (TextView) findViewById(R.id.tvLogout);
        tvCache = (TextView) findViewById(R.id.cache);

        tvShare = (TextView) findViewById(R.id.tvShare);
        try {
            tvCache.setText(CacheManager.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        llAbout.setOnClickListener(this);
        llClearCache.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        tvShare.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvShare:
                //分享
                Intent it = new Intent(Intent.ACTION_SEND);
                // The shared text is the share_title string followed directly by the share_usl
                // string, with no separator. The chooser lets the user pick the app that receives
                // it.
                it.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_title) + getString(R.string.share_usl));
                it.setType("text/plain");
                startActivity(Intent.createChooser(it, getString(R.string.share)));
                break;
            case R.id.llClearCache:
                try {
                    // The size is read again right after clearing, so the label shows whatever is
                    // left. If either call fails, the label keeps its previous value.
                    CacheManager.clearAllCache(getApplicationContext());
                    tvCache.setText(CacheManager.getTotalCacheSize(getApplicationContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llAbout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.tvLogout:
                // Order matters here: clear the local login, publish a zero bid count, start
                // LoginActivity, then finish so that back does not return to settings.
                UserController.getInstance().logout(getApplicationContext());
                QuoteMessageModel mQuoteMessageModel = new QuoteMessageModel();
                mQuoteMessageModel.bidCount = 0;
                EventBus.getDefault().post(mQuoteMessageModel);
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }

    }

    private void loginOut() {

        new BaseNetworkTask(getLoadingView(), this, true) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    startActivity(new Intent(SystemSettingsActivity.this, LoginActivity.class));
                    finish();
                }


            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return UserController.getInstance().logout(SystemSettingsActivity.this
                        .getApplicationContext(), UserController.getInstance().getUserInfo(SystemSettingsActivity.this.getApplicationContext()).member_session_id);
            }
        }.execute();
    }
}
