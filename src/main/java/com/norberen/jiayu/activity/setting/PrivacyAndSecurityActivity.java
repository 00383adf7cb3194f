/*
 * Privacy settings screen with two persisted switches, add-friend and nearby access, and buttons
 * that open the password, phone and black-list screens. It shares the "Setting" preferences file
 * and its 1/0 int convention with the message settings screen. onCreate opens the preferences and
 * editor before initView, because initView reads the stored values and its anonymous listeners
 * capture that editor. All four buttons route to this activity's onClick, which dispatches by view
 * id.
 */
package com.norberen.jiayu.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norberen.jiayu.merchant.widgts.SwitchButton;
import com.norberen.jiayuclient.R;

/**
 * 安全与隐私类
 * 
 * 
 */
public class PrivacyAndSecurityActivity extends ActionBarActivity implements
		View.OnClickListener {

	Button btBack, btModifyPass, btPhone, btBlackList;
	SwitchButton sbAdd, sbNearby;
	/**
	 * Set in onCreate; the switch listeners in initView write through editor, so it must exist
	 * before they can fire.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_and_security);
		ActionBar actionBar = getSupportActionBar();
		// Hidden because the layout provides its own back button.
		actionBar.hide();
		sp = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		editor = sp.edit();
		initView();
		// Skipped on recreation, since the fragment manager restores the fragment already added.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	private void initView() {
		btBack = (Button) findViewById(R.id.bt_back_SafeAndPrivate);
		btModifyPass = (Button) findViewById(R.id.bt_modifyPass);
		btPhone = (Button) findViewById(R.id.bt_Phone);
		btBlackList = (Button) findViewById(R.id.bt_blackList);
		sbAdd = (SwitchButton) findViewById(R.id.sb_addMe);
		sbNearby = (SwitchButton) findViewById(R.id.sb_nearby);

		// Only a stored 1 shows the switch on; a missing key defaults to 0, so on first run both
		// switches show off.
		if (sp.getInt("addFriend", 0) == 1) {
			sbAdd.setStatus(true);
		} else {
			sbAdd.setStatus(false);
		}
		if (sp.getInt("nearbyAccess", 0) == 1) {
			sbNearby.setStatus(true);
		} else {
			sbNearby.setStatus(false);
		}

		// Any status other than 1 stores 0 here, so addFriend always ends up as 0 or 1.
		sbAdd.setOnSwitchChangedListener(new SwitchButton.OnSwitchChangedListener() {

			@Override
			public void onSwitchChanged(SwitchButton switchButton, int status) {
				if (status == 1) {
					editor.putInt("addFriend", 1);
					editor.commit();
				} else {
					editor.putInt("addFriend", 0);
					editor.commit();
				}
			}
		});
		// Same rule as above: status 1 stores 1 under nearbyAccess and every other status stores
		// 0.
		sbNearby.setOnSwitchChangedListener(new SwitchButton.OnSwitchChangedListener() {

			@Override
			public void onSwitchChanged(SwitchButton switchButton, int status) {
				if (status == 1) {
					editor.putInt("nearbyAccess", 1);
					editor.commit();
				} else {
					editor.putInt("nearbyAccess", 0);
					editor.commit();
				}
			}
		});
		btBack.setOnClickListener(this);
		btModifyPass.setOnClickListener(this);
		btPhone.setOnClickListener(this);
		btBlackList.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.privacy_and_security, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_privacy_and_security, container, false);
			return rootView;
		}
	}

	/**
	 * Back closes this screen. The other three start a new screen on top, so pressing back there
	 * returns here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back_SafeAndPrivate:
			finish();
			break;
		case R.id.bt_modifyPass:
			startActivity(new Intent(PrivacyAndSecurityActivity.this,
					ModifyPasswordActivity.class));
			break;
		case R.id.bt_Phone:
			startActivity(new Intent(PrivacyAndSecurityActivity.this,
					ModifyPhoneActivity.class));
			break;
		case R.id.bt_blackList:
			startActivity(new Intent(PrivacyAndSecurityActivity.this,
					BlackListActivity.class));
			break;
		default:
			break;
		}

	}
}
