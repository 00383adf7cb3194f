/*
 * Terms-of-service screen that sets its title bar text and uses the ac_terms layout; init has an
 * empty body.
 */
package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;

import com.norberen.jiayuclient.R;

public class TermsActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.terms_of_service);
        init();
    }

    private void init() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_terms;
    }
}
