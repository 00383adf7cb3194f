/*
 * Lets the user record a car maintenance entry. On creation it fetches the list of maintainable
 * items, lets the user pick items in a MaintainItemSelDialog, pick a date and type a distance,
 * then posts them to the addMyCarMaintain endpoint and closes once the server answers. The fetched
 * maintainList, the chosen ids and the progress dialog pd are fields shared between the click
 * handlers and the Volley callbacks. A save goes out only when a session id, chosen items, a date
 * and a distance are all present. With an empty session id a login prompt is shown instead.
 */
package com.norberen.jiayu.activity.car_dietitian;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.MaintainItem;
import com.norberen.jiayu.merchant.widgts.MaintainItemSelDialog;
import com.norberen.jiayu.merchant.widgts.NoticeDialog;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddMaintainRecordActivity extends ActionBarActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {
	Button btBack;
	Button btSave;
	TextView etMaintainTime;
	EditText etMTDistance;
	TextView tvMTItem;
	/**
	 * Starts empty and is replaced whole by getListener. selectItem hands the dialog whatever list
	 * is current at tap time, so a tap before the response arrives shows an empty list.
	 */
	List<MaintainItem> maintainList = new ArrayList<MaintainItem>();
	MyApplication application;
	MaintainItemSelDialog dialog;
	/**
	 * Shared by the list load and the save. Whichever request is in flight dismisses it in its own
	 * listener.
	 */
	ProgressDialog pd;
	Calendar d;
	DatePickerDialog dlg;
	/**
	 * Chosen item ids as returned by the selection dialog. It stays empty until a selection dialog
	 * is dismissed, and saveRecord sends nothing while it is empty.
	 */
	String ids = "";
	String itemNames = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_maintain_record);

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		application = (MyApplication) getApplication();
		// getItem only queues the request, and its response writes maintainList rather than any
		// view, so calling it before initView does not touch unbound widgets.
		getItem();
		initView();

		if (savedInstanceState == null) {
			// Added only on first creation, because after a restore the fragment manager
			// re-creates the fragment itself and adding it again would stack a second copy.
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/** 初始化控件各种猫腻 **/
	private void initView() {
		btBack = (Button) findViewById(R.id.bt_addMaintain_back);
		btSave = (Button) findViewById(R.id.bt_saveRecords);
		etMaintainTime = (TextView) findViewById(R.id.et_MaintainTime);
		etMTDistance = (EditText) findViewById(R.id.et_MaintainDistance);
		tvMTItem = (TextView) findViewById(R.id.tv_MaintainItem);
		btBack.setOnClickListener(this);
		btSave.setOnClickListener(this);
		tvMTItem.setOnClickListener(this);
		etMaintainTime.setOnClickListener(this);
	}

	/** 从网络获得的MaintainItem **/
	private void getItem() {
		pd = new ProgressDialog(this);
		pd = ProgressDialog.show(this, "", "");
		// Cancelable, so back can close a slow load. The request still completes and still
		// replaces maintainList.
		pd.setCancelable(true);
		DataRequestVolley dataRequestVolley = new DataRequestVolley(Request.Method.POST,
				"http://203.0.113.1/ycbb/index.php/App/MemberDemand/maintainList", getListener, getErrorListener);
		RequestQueueSingleton.getInstance(this).addToRequestQueue(dataRequestVolley);
	}

	Response.Listener<String> getListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			pd.dismiss();
			// The whole response body is parsed as a list of MaintainItem and replaces the
			// previous list.
			maintainList = JsonUtil.toObjectList(response, MaintainItem.class);
		}
	};

	Response.ErrorListener getErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(AddMaintainRecordActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	/** 向服务器提交添加记录 **/
	private void saveRecord() {
		// An empty session id routes to the login prompt in the else branch, and no request is
		// made.
		if (!"".equals(application.getMember_session_id())) {
			// All three inputs must be non-empty. If any one is empty the method returns with no
			// request and no message.
			if (!"".equals(ids) && !"".equals(etMaintainTime.getText().toString())
					&& !"".equals(etMTDistance.getText().toString())) {
				pd = new ProgressDialog(this);
				// This overload of show creates a non-cancelable dialog, so it stays up until
				// addListener or addErrorListener dismisses it.
				pd = ProgressDialog.show(this, "", "");
				DataRequestVolley dataRequestVolley = new DataRequestVolley(Request.Method.POST,
						"http://203.0.113.1/ycbb/index.php/App/MemberDemand/addMyCarMaintain", addListener,
						addErrorListener) {
					// Supplies the POST form fields. The text is read when this method runs, not
					// when the request is queued.
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("member_session_id", application.getMember_session_id());
						// cart_id is taken from the carId extra of the Intent that started this
						// activity.
						map.put("cart_id", getIntent().getStringExtra("carId"));
						map.put("km", etMTDistance.getText().toString());
						map.put("category_ids", ids);
						// time is the localized display text written by onDateSet, not a numeric
						// timestamp.
						map.put("time", etMaintainTime.getText().toString());
						return map;
					}
				};
				RequestQueueSingleton.getInstance(this).addToRequestQueue(dataRequestVolley);
			}
		} else {
			NoticeDialog dialog = new NoticeDialog(this, "登录提示", "是否登录", "马上登录", "暂不登录",
					new NoticeDialog.PositiveClickListener() {
				@Override
				public void onPClick() {
					startActivity(new Intent(AddMaintainRecordActivity.this, LoginActivity.class));
				}
			}, new NoticeDialog.NegtiveClickLitener() {
				@Override
				public void onNClick() {

				}
			});
			dialog.createDialog();
		}
	}

	Response.Listener<String> addListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			pd.dismiss();
			Toast.makeText(AddMaintainRecordActivity.this, "添加成功!", Toast.LENGTH_SHORT).show();
			// Closes the screen whenever a success response arrives. The response body itself is
			// not inspected.
			finish();
		}
	};

	Response.ErrorListener addErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(AddMaintainRecordActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	/** 选择养护项目 **/
	private void selectItem() {
		// Kept in a field so the dismiss callback can read the chosen ids and names back from the
		// same dialog instance.
		dialog = new MaintainItemSelDialog(this, maintainList, new MaintainItemSelDialog.OnAddDismiss() {
			@Override
			public void addDismiss() {
				// Each dismissal overwrites the previous selection outright, with no merging.
				ids = dialog.getIds();
				itemNames = dialog.getItemNames();
				tvMTItem.setText(itemNames);
			}
		});
		dialog.getInstance();
	}

	/** 选择日期 **/
	private void getTime() {
		// Seeds the picker with today's date. The chosen value arrives later through onDateSet.
		d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		int year = d.get(Calendar.YEAR);
		int month = d.get(Calendar.MONTH);
		int day = d.get(Calendar.DAY_OF_MONTH);
		dlg = new DatePickerDialog(this, this, year, month, day);
		dlg.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_maintain_record, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is reported as handled but does nothing. Every other item goes to the
		// superclass.
		return id == R.id.action_settings ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_add_maintain_record, container, false);
			return rootView;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. Views whose ids are not listed are ignored.
		switch (v.getId()) {
			case R.id.bt_addMaintain_back:
				finish();
				break;
			case R.id.bt_saveRecords:
				saveRecord();
				break;
			case R.id.et_MaintainTime:
				getTime();
				break;
			case R.id.tv_MaintainItem:
				selectItem();
				break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The calendar starts at the current moment and only year, month and day are replaced.
		// monthOfYear is zero-based like Calendar.MONTH, so 0 means January.
		Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, monthOfYear);
		mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// These flags give a short localized date text with year and abbreviated month. saveRecord
		// posts this same text unchanged as time.
		String title = DateUtils.formatDateTime(this, mCalendar.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
		etMaintainTime.setText(title);
	}
}
