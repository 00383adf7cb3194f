/*
 * Contact page whose only action opens ChatActivity when tvChat is tapped.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norberen.jiayuclient.R;

/**
 * 联系我们页面
 * 
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.contact_us);
		initialize();

	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_contact_us;
	}

	private void initialize() {
		tvChat = (TextView) findViewById(R.id.tvChat);
		tvChat.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvChat:
			// The chat target is fixed: the Integer parsed from "231" is put under
			// "BUNDLE_KEY_TARGET_JID", so every tap opens a chat with that same target.
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("BUNDLE_KEY_TARGET_JID",
					Integer.valueOf("231"));

			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
