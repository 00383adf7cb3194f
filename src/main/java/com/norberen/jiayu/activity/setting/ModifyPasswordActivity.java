/*
 * The password change form. submit reads the three fields and stops with a toast if the old or new
 * password is empty or the confirmation differs. Only then does it queue one POST with the session
 * id and both passwords; the confirmation itself is never sent. On success a toast is shown and
 * the screen closes. On failure Volley's message is shown and the form stays filled.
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
 * Changes the member's password: the old one and the new one, typed twice, go to
 * /Member/modPasswordByNor.
 */
public class ModifyPasswordActivity extends ActionBarActivity implements View.OnClickListener {
	MyApplication application;
	EditText etOld, etNew, etConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		getSupportActionBar().hide();
		application = (MyApplication) getApplication();
		etOld = (EditText) findViewById(R.id.et_old_password);
		etNew = (EditText) findViewById(R.id.et_new_password);
		etConfirm = (EditText) findViewById(R.id.et_confirm_password);
		findViewById(R.id.bt_modify_password_back).setOnClickListener(this);
		findViewById(R.id.bt_modify_password_submit).setOnClickListener(this);
	}

	private void submit() {
		// Not trimmed: spaces are part of the password, and a field of only spaces passes the
		// empty check.
		final String oldPassword = etOld.getText().toString();
		final String newPassword = etNew.getText().toString();
		if (oldPassword.isEmpty() || newPassword.isEmpty()) {
			Toast.makeText(this, R.string.jiayu_fill_passwords, Toast.LENGTH_SHORT).show();
			return;
		}
		// Compared exactly, case and spaces included, e.g. "abc" and "abc " differ.
		if (!newPassword.equals(etConfirm.getText().toString())) {
			Toast.makeText(this, R.string.jiayu_passwords_differ, Toast.LENGTH_SHORT).show();
			return;
		}
		// The values are final so that this anonymous request can read them later, in getParams.
		LoginDataRequestVolley request = new LoginDataRequestVolley(Request.Method.POST, MerchantHttpUrl.MODIFY_PASSWORD,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Toast.makeText(ModifyPasswordActivity.this, R.string.jiayu_password_modified, Toast.LENGTH_SHORT).show();
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ModifyPasswordActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("member_session_id", application.getMember_session_id());
				params.put("old_password", oldPassword);
				params.put("new_password", newPassword);
				return params;
			}
		};
		RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_modify_password_back:
			finish();
			break;
		case R.id.bt_modify_password_submit:
			submit();
			break;
		default:
			break;
		}
	}
}
