/*
 * Collects the inputs for a maintenance-cycle query. Each time the screen resumes it loads the
 * member's default car, showing its model and first-use date and keeping its id and brand id in
 * fields. The user can re-pick the date, type a mileage, open CarListActivity to choose a car, or
 * open MaintenanceRecordsActivity for the current carId. On next it posts brand, date, mileage and
 * car id to the maintainSubmit endpoint and passes the raw response to MaintenanceCycleActivity.
 * Actions that need a session show a login prompt when the member session id is empty.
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
import android.util.Log;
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
import com.norberen.jiayuclient.network.NetworkUtil;
import com.norberen.jiayu.merchant.staticdata.GlobalStaticData;
import com.norberen.jiayu.merchant.widgts.NoticeDialog;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.LoginDataRequestVolley;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.CarListActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarsDietitianActivity extends ActionBarActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {
	TextView etCarModel;
	TextView etCarFirst;
	EditText etWayLong;
	Button btNext;
	Button btBack;
	Button btRecords;
	/**
	 * Progress dialog used only by the default-car load. pd belongs to the next submission, so
	 * each request dismisses its own dialog.
	 */
	ProgressDialog pdFCar;
	MyApplication application;
	Calendar d;
	DatePickerDialog dlg;
	ProgressDialog pd;
	/**
	 * These four are filled from the default-car response. They stay empty strings until that
	 * response parses, and next sends brandId and carId as they are.
	 */
	String carModedl = "";
	String carId = "";
	String brandId = "";
	String carTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cars_dietitian);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		application = (MyApplication) getApplication();
		initView();

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the default car is fetched again after
		// returning from login, the car list or any other screen.
		getFocusCar();
	}

	/** 初始化各种控件 **/
	private void initView() {
		etCarModel = (TextView) findViewById(R.id.tv_carModel);
		etCarFirst = (TextView) findViewById(R.id.tv_carFirstUsedTime);
		etCarModel.setOnClickListener(this);
		etCarFirst.setOnClickListener(this);
		etWayLong = (EditText) findViewById(R.id.et_carWayLong);
		btNext = (Button) findViewById(R.id.bt_dietitianNext);
		btNext.setOnClickListener(this);
		btBack = (Button) findViewById(R.id.bt_dietitian_back);
		btBack.setOnClickListener(this);
		btRecords = (Button) findViewById(R.id.bt_records);
		btRecords.setOnClickListener(this);
	}

	/** 获取默认车型 **/
	private void getFocusCar() {
		// With no network a toast is shown and no dialog or request is created.
		if (NetworkUtil.netWorkAvailable(this)) {
			pdFCar = new ProgressDialog(this);
			pdFCar = ProgressDialog.show(this, "", "");
			// Cancelable, so back can close the dialog while the request still runs.
			pdFCar.setCancelable(true);
			LoginDataRequestVolley dataRequestVolley = new LoginDataRequestVolley(Request.Method.POST,
					"http://203.0.113.1/ycbb/index.php/App/Cart/getDefaultCar", focusCarListener,
					focusCarErrorListener, this) {
				// The only form field is the session id, read when Volley builds the request body.
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("member_session_id", application.getMember_session_id());
					return map;
				}
			};
			RequestQueueSingleton.getInstance(this).addToRequestQueue(dataRequestVolley);
		} else {
			Toast.makeText(this, "您未连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	Response.Listener<String> focusCarListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Logs the raw body before parsing, so a malformed reply can be seen in the log.
			Log.i("response", response);
			try {
				// Keys are read in order. A missing key throws JSONException, which leaves the
				// fields assigned before it holding new values and the rest unchanged. For
				// example, if carttime is missing, the model text updates but the date text stays
				// as it was.
				JSONObject object = new JSONObject(response);
				carModedl = object.getString("cart_model");
				carId = object.getString("id");
				brandId = object.getString("brand_id");
				etCarModel.setText(carModedl);
				carTime = object.getString("carttime");
				etCarFirst.setText(carTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Placed after the try block so the dialog closes whether or not parsing succeeded.
			pdFCar.dismiss();
		}
	};

	Response.ErrorListener focusCarErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pdFCar.dismiss();
			Toast.makeText(CarsDietitianActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			// String.valueOf turns a null message into the text "null", because Log.i rejects a
			// null message.
			Log.i("当前车辆上", String.valueOf(error.getMessage()));
			// Only this exact error message opens the login screen. Any other error just shows the
			// toast.
			if ("登录过期".equals(error.getMessage())) {
				startActivity(new Intent(CarsDietitianActivity.this, LoginActivity.class));
			}
		}
	};

	/** 点击下一步，进行保养周期，并向服务器提交填写记录 **/
	private void next() {
		// The checks run in order: session, then first-use date, then mileage. Each failure gets
		// its own message or prompt, and only the first failure is reported.
		if (!"".equals(application.getMember_session_id())) {
			if (!"".equals(etCarFirst.getText().toString())) {
				if (!"".equals(etWayLong.getText().toString())) {
					pd = new ProgressDialog(this);
					pd = ProgressDialog.show(this, "", "");
					pd.setCancelable(true);
					DataRequestVolley dataRequestVolley = new DataRequestVolley(Request.Method.POST,
							"http://203.0.113.1/ycbb/index.php/App/MemberDemand/maintainSubmit", nextListener,
							nextErrorListener) {
						protected Map<String, String> getParams() throws AuthFailureError {
							Map<String, String> map = new HashMap<String, String>();
							map.put("member_session_id", application.getMember_session_id());
							// brandId and carId come from the last default-car response or, for
							// carId, from the car list result.
							map.put("brand_id", brandId);
							// start is the displayed date text as set by onDateSet or by the
							// default-car response.
							map.put("start", etCarFirst.getText().toString());
							map.put("km", etWayLong.getText().toString());
							map.put("cart_id", carId);
							return map;
						}
					};
					RequestQueueSingleton.getInstance(this).addToRequestQueue(dataRequestVolley);
				} else {
					Toast.makeText(this, "公里数不为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "使用时间不为空!", Toast.LENGTH_SHORT).show();
			}
		} else {
			NoticeDialog dialog = new NoticeDialog(this, "登录提示", "是否登录", "马上登录", "暂不登录",
					new NoticeDialog.PositiveClickListener() {
				@Override
				public void onPClick() {
					startActivity(new Intent(CarsDietitianActivity.this, LoginActivity.class));
				}
			}, new NoticeDialog.NegtiveClickLitener() {
				@Override
				public void onNClick() {

				}
			});
			dialog.createDialog();
		}
	}

	Response.Listener<String> nextListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			pd.dismiss();
			Intent intent = new Intent(CarsDietitianActivity.this, MaintenanceCycleActivity.class);
			// The response is forwarded unparsed as the cycle extra. MaintenanceCycleActivity must
			// interpret it.
			intent.putExtra("cycle", response);
			startActivity(intent);
		}
	};

	Response.ErrorListener nextErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(CarsDietitianActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	/** 选择汽车购买日期 **/
	private void getTime() {
		d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		int year = d.get(Calendar.YEAR);
		int month = d.get(Calendar.MONTH);
		int day = d.get(Calendar.DAY_OF_MONTH);
		dlg = new DatePickerDialog(this, this, year, month, day);
		dlg.show();
	}

	/** 进入车辆管理页面 **/
	private void carInfo() {
		Intent intent = new Intent(this, CarListActivity.class);
		// Request code 101 is not compared when the result comes back.
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is compared, against the shared constant. On a match only carId changes;
		// the shown model and date text are left as they were.
		if (resultCode == GlobalStaticData.SELECT_CAR_RESULT_CODE) {
			carId = data.getStringExtra("carId");
			Log.i("carId", carId);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cars_dietitian, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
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
			View rootView = inflater.inflate(R.layout.fragment_cars_dietitian, container, false);
			return rootView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_dietitian_back:
				finish();
				break;
			case R.id.bt_records:
				if (!"".equals(application.getMember_session_id())) {
					Intent intent = new Intent(CarsDietitianActivity.this, MaintenanceRecordsActivity.class);
					// Passes the current carId, which may still be empty if no default car has
					// loaded yet.
					intent.putExtra("carId", carId);
					startActivity(intent);
				} else {
					NoticeDialog dialog = new NoticeDialog(this, "登录提示", "是否登录", "马上登录", "暂不登录",
							new NoticeDialog.PositiveClickListener() {
						@Override
						public void onPClick() {
							startActivity(new Intent(CarsDietitianActivity.this, LoginActivity.class));
						}
					}, new NoticeDialog.NegtiveClickLitener() {
						@Override
						public void onNClick() {

						}
					});
					dialog.createDialog();
				}
				break;
			case R.id.tv_carModel:
				carInfo();
				break;
			case R.id.tv_carFirstUsedTime:
				getTime();
				break;
			case R.id.bt_dietitianNext:
				next();
				break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, monthOfYear);
		mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		String title = DateUtils.formatDateTime(this, mCalendar.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
		// Replaces the date that came from the default car. next posts this text as start.
		etCarFirst.setText(title);
	}

}
