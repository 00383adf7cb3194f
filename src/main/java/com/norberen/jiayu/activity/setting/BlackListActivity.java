package com.norberen.jiayu.activity.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.norberen.jiayuclient.R;

/**
 * The members blocked from chatting; no screen of the app blocks anyone, so the list is empty.
 */
public class BlackListActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		getSupportActionBar().hide();
		findViewById(R.id.bt_black_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
