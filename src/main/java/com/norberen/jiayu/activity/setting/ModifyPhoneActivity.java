/*
 * The phone number change form. submit trims the typed number and refuses an empty one with a
 * toast. Otherwise it queues one POST with the session id and the number as "mobile". A reply
 * closes the screen with a toast. A Volley error shows its message and keeps the number typed, so
 * it can be sent again.
 */
package com.norberen.jiayu.activity.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.merchant.staticdata.MerchantHttpUrl;
import com.norberen.jiayu.volley.http.LoginDataRequestVolley;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the member's phone number (the account's name) through /Member/modUsername.
 */
public class ModifyPhoneActivity extends ActionBarActivity implements View.OnClickListener {
	MyApplication application;
	EditText etPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone);
		getSupportActionBar().hide();
		application = (MyApplication) getApplication();
		etPhone = (EditText) findViewById(R.id.et_new_phone);
		findViewById(R.id.bt_modify_phone_back).setOnClickListener(this);
		findViewById(R.id.bt_modify_phone_submit).setOnClickListener(this);
	}

	private void submit() {
		// Trimmed, so " 123 " goes as "123". Beyond the empty check, nothing about the number's
		// form is checked before sending.
		final String phone = etPhone.getText().toString().trim();
		if (phone.isEmpty()) {
			Toast.makeText(this, R.string.jiayu_fill_phone, Toast.LENGTH_SHORT).show();
			return;
		}
		LoginDataRequestVolley request = new LoginDataRequestVolley(Request.Method.POST, MerchantHttpUrl.MODIFY_USERNAME,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Toast.makeText(ModifyPhoneActivity.this, R.string.jiayu_phone_modified, Toast.LENGTH_SHORT).show();
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ModifyPhoneActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("member_session_id", application.getMember_session_id());
				params.put("mobile", phone);
				return params;
			}
		};
		RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_modify_phone_back:
			finish();
			break;
		case R.id.bt_modify_phone_submit:
			submit();
			break;
		default:
			break;
		}
	}
}
