/*
 * Shows three notification switches (new messages, strangers, system) and stores each one's on/off
 * state as the int 1 or 0 in the "Setting" preferences file. onCreate opens the preferences and a
 * single editor before calling initView. initView reads the stored values to set each switch, then
 * registers this activity as the listener for all three. onSwitchChanged later writes through that
 * same editor. The placeholder fragment is added only on a fresh start.
 */
package com.norberen.jiayu.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norberen.jiayu.merchant.widgts.SwitchButton;
import com.norberen.jiayuclient.R;

/**
 * 消息通知类
 * 
 * 
 */
public class MessageActivity extends ActionBarActivity implements
		SwitchButton.OnSwitchChangedListener {
	SwitchButton sbNew, sbStranger, sbSystem;
	Button btBack;
	/**
	 * Opened once in onCreate and shared with initView and onSwitchChanged; both must be set
	 * before initView runs.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ActionBar actionBar = getSupportActionBar();
		// The action bar is hidden; leaving the screen goes through the layout's own back button,
		// wired in initView.
		actionBar.hide();
		sp = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		editor = sp.edit();
		// A missing key reads as 0, the same default initView uses, so on first run all three log
		// 0 and every switch shows off.
		Log.i("新消息", sp.getInt("newMessage", 0) + "");
		Log.i("陌生人", sp.getInt("strangerMessage", 0) + "");
		Log.i("系统", sp.getInt("systemMessage", 0) + "");
		initView();
		// On recreation the fragment manager restores the earlier fragment itself, so adding here
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	private void initView() {
		btBack = (Button) findViewById(R.id.bt_back_settingMessage);
		sbNew = (SwitchButton) findViewById(R.id.sb_newMessNotify);
		sbStranger = (SwitchButton) findViewById(R.id.sb_StrangerMessNotify);
		sbSystem = (SwitchButton) findViewById(R.id.sb_SystemMessNotify);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the exact value 1 turns a switch on; 0, a missing key or any other int shows it
		// off.
		if (sp.getInt("newMessage", 0) == 1) {
			sbNew.setStatus(true);
		} else {
			sbNew.setStatus(false);
		}
		if (sp.getInt("strangerMessage", 0) == 1) {
			sbStranger.setStatus(true);
		} else {
			sbStranger.setStatus(false);
		}
		if (sp.getInt("systemMessage", 0) == 1) {
			sbSystem.setStatus(true);
		} else {
			sbSystem.setStatus(false);
		}
		// Listeners are attached only after the stored states have been applied to the switches.
		sbNew.setOnSwitchChangedListener(this);
		sbStranger.setOnSwitchChangedListener(this);
		sbSystem.setOnSwitchChangedListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.message, menu);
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
			View rootView = inflater.inflate(R.layout.fragment_message,
					container, false);
			return rootView;
		}
	}

	/**
	 * Picks the preference key by the switch's view id and commits synchronously. For example,
	 * turning the stranger switch on stores strangerMessage = 1. A status other than 1 or 0 writes
	 * nothing, and an unknown id reaches default without effect.
	 */
	@Override
	public void onSwitchChanged(SwitchButton switchButton, int status) {
		switch (switchButton.getId()) {
		case R.id.sb_newMessNotify:
			if (status == 1) {
				editor.putInt("newMessage", 1);
				editor.commit();
			}
			if (status == 0) {
				editor.putInt("newMessage", 0);
				editor.commit();
			}
			// Only new-message changes are logged.
			Log.i("newMess", status + "");
			break;
		case R.id.sb_StrangerMessNotify:
			if (status == 1) {
				editor.putInt("strangerMessage", 1);
				editor.commit();
			}
			if (status == 0) {
				editor.putInt("strangerMessage", 0);
				editor.commit();
			}
			break;
		case R.id.sb_SystemMessNotify:
			if (status == 1) {
				editor.putInt("systemMessage", 1);
				editor.commit();
			}
			if (status == 0) {
				editor.putInt("systemMessage", 0);
				editor.commit();
			}
			break;

		default:
			break;
		}

	}
}
