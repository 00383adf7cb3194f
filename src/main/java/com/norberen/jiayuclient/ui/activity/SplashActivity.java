/*
 * Launch screen with the title bar hidden. If PrefUtil reports this is not the first launch, it
 * opens LandingPageActivity right away; otherwise it waits for a tap on ivStart.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.utils.PrefUtil;

/**
 * 首页启动界面
 */
public class SplashActivity extends BaseActivity {
    private RelativeLayout mRlContent;

    private View splash;
    private ImageView ivStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().hideTitleBar();
        // finish() does not end onCreate, so initialize still runs on the finishing activity.
        if (!PrefUtil.getInstance(this.getApplicationContext()).isFirstLunching()) {
            Intent intent = new Intent(this, LandingPageActivity.class);
            startActivity(intent);
            finish();
        }
        initialize();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_splash;
    }

    private void initialize() {
        ivStart = (ImageView) findViewById(R.id.ivStart);
        // Finishing after startActivity removes the splash from the back stack.
        ivStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, LandingPageActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
