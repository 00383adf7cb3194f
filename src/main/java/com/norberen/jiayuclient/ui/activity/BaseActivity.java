package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.TitleBar;

/**
 * Every screen: the title bar above the screen's own layout (getLayoutId), with one loading
 * overlay over that layout, hidden until a task shows it.
 */
public abstract class BaseActivity extends FragmentActivity {

    private TitleBar mTitleBar;
    private LoadingView mLoadingView;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_base);
        RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        LayoutInflater.from(this).inflate(getLayoutId(), rlContent, true);
        mTitleBar = new TitleBar(this, (ViewGroup) findViewById(R.id.rlTitleBar));
        mLoadingView = new LoadingView(rlContent);
        mLoadingView.forceHide();
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public LoadingView getLoadingView() {
        return mLoadingView;
    }
}
