/*
 * Lets the user view and edit one stored car or add a new one, using Volley POST requests to a
 * server. onCreate reads the "carid" extra: the value "addCar" switches to add mode, and any other
 * value triggers initdata, whose listener fills the form and keeps the car's original brand,
 * series and model ids. Tapping the model row opens BrandListActivity for a result;
 * onActivityResult stores the picked ids and sets hasSelectCar, which tells modCar whether to send
 * the new ids or the original ones. Saving needs the agreement checkbox ticked, each request shows
 * a progress dialog that its callbacks dismiss, and a successful save returns RESULT_OK and closes
 * the screen.
 */
package com.norberen.jiayu.activity.personal_center;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayuclient.R;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.CarDetailInfo;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.persistence.CarModel;
import com.norberen.jiayuclient.ui.activity.BrandListActivity;
import com.norberen.jiayuclient.ui.activity.TermsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CarDetailActivity extends ActionBarActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {
	RelativeLayout relativeLayout;
	RelativeLayout rlcarnum;
	Button btback, btsave, btServiceTerm;
	TextView tvtime, tvprovince, tvcarmodel;
	EditText etcarnum, etecgine, etframe;
	NetworkImageView imageView;
	ImageLoader imageLoader;
	/**
	 * Car id from the launching intent, or the marker "addCar" in add mode; it is sent as car_id
	 * when fetching and modifying.
	 */
	String getid = "";
	String carframe = "", cartime = "", carnum = "", carengine = "";
	CarDetailInfo carDetailInfo = new CarDetailInfo();
	String[] choicey = null;
	
	// 判断是否选了 checkbox
	CheckBox checkBox;
	// 进度框
	ProgressDialog pd;
	/**
	 * 时间控件
	 */
	Calendar d;
	DatePickerDialog dlg;

	MyApplication application;
	/**
	 * 之前的车辆信息的判断
	 */
	String getbrandid = "", getbrandname = "";
	/**
	 * Filled only by the detail response, so they stay empty in add mode.
	 */
	String getseriesid = "", getseriesname = "";
	String getmodelid = "", getmodelname = "";
	/**
	 * 更新后的车辆信息的判断
	 */
	String modelId = "";
	/**
	 * Filled only by onActivityResult from the chosen CarModel; addCar requires brandId, serialId
	 * and modelId to be non-empty.
	 */
	String model = "";
	String serialId = "";
	String serial = "";
	String brandId = "";
	String icon = "";
	
	// 判断是否为添加车辆 
	boolean isAddCar = false;
	// 根据是否修改车辆信息判断是否改变数据
	boolean hasSelectCar = false;

	/**
	 * 获取详情
	 */
	public Response.Listener<String> listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// pd points to the dialog shown by initdata, because that method replaces the one
			// created in onCreate.
			pd.dismiss();
			carDetailInfo = JsonUtil.toObject(response, CarDetailInfo.class);

			// Kept so that modCar can resend the unchanged ids when the user has not picked a new
			// model.
			getbrandid = carDetailInfo.getBrand_id();
			getseriesid = carDetailInfo.getCarsview_id();
			getmodelid = carDetailInfo.getModel_id();

			tvtime.setText(carDetailInfo.getCarttime());
			tvcarmodel.setText(carDetailInfo.getCart_model());
			etcarnum.setText(carDetailInfo.getCar_number());
			etecgine.setText(carDetailInfo.getEngine_number());
			etframe.setText(carDetailInfo.getFrame_number());
			imageView
					.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			imageView
					.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			// NetworkImageView shows the default image while loading and the error image if the
			// icon URL fails.
			imageView.setImageUrl(carDetailInfo.getIcon(), imageLoader);
		}
	};
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(CarDetailActivity.this, "获取信息失败",
					Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * 修改
	 */
	public Response.Listener<String> modlistener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			pd.dismiss();
			Toast.makeText(CarDetailActivity.this, "修改成功",
					Toast.LENGTH_SHORT).show();
			// The caller receives RESULT_OK with an empty intent and can then refresh its list.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	public Response.ErrorListener moderrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			// Shows Volley's error message, which may be null for some failures.
			Toast.makeText(CarDetailActivity.this, error.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * 添加
	 */
	public Response.Listener<String> addListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			pd.dismiss();
			Toast.makeText(CarDetailActivity.this, "添加成功",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	public Response.ErrorListener addErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(CarDetailActivity.this, error.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.norberen.jiayuclient.R.layout.activity_car_detail);

		ActionBar actionBar = getSupportActionBar();
		// 隐藏ActionBar
		actionBar.hide();
		// Used by every request to supply the member session id.
		application = (MyApplication) getApplication();
		pd = new ProgressDialog(this);
		initview();
		getid = getIntent().getStringExtra("carid");
		
		// getid is dereferenced here, so the launching intent must always supply "carid".
		if (getid.equals("addCar")) {
			isAddCar = true;
			tvcarmodel.setText("点击添加车辆");
		}else {
			initdata();
			isAddCar = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initview() {
		btback = (Button) findViewById(com.norberen.jiayuclient.R.id.car_tltle_back);
		btsave = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_cardetail_save);
		tvtime = (TextView) findViewById(com.norberen.jiayuclient.R.id.buy_time_detail);
		tvprovince = (TextView) findViewById(com.norberen.jiayuclient.R.id.car_province);
		tvcarmodel = (TextView) findViewById(com.norberen.jiayuclient.R.id.carmodel_name_detail);
		etcarnum = (EditText) findViewById(com.norberen.jiayuclient.R.id.carnumber_detail);
		etecgine = (EditText) findViewById(com.norberen.jiayuclient.R.id.engine_detail);
		etframe = (EditText) findViewById(com.norberen.jiayuclient.R.id.frame_detail);
		imageView = (NetworkImageView) findViewById(com.norberen.jiayuclient.R.id.carmodel_img);
		relativeLayout = (RelativeLayout) findViewById(com.norberen.jiayuclient.R.id.rl_carmodel);
		rlcarnum = (RelativeLayout) findViewById(com.norberen.jiayuclient.R.id.license_plate);
		btServiceTerm = (Button) findViewById(com.norberen.jiayuclient.R.id.read_agreement_detail);
		
		btServiceTerm.setOnClickListener(this);
		btback.setOnClickListener(this);
		btsave.setOnClickListener(this);
		relativeLayout.setOnClickListener(this);
		rlcarnum.setOnClickListener(this);
		tvtime.setOnClickListener(this);
		// Shared loader from the request-queue singleton, used for both the fetched icon and the
		// picked model icon.
		imageLoader = RequestQueueSingleton.getInstance(this).getImageLoader();

		checkBox = (CheckBox) findViewById(com.norberen.jiayuclient.R.id.read_center_detail);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 保存按钮始终可点击，未勾选时由点击处理给出提示
				if (1 != 0) {
					btsave.setClickable(true);
				} else {
					btsave.setClickable(false);
				}
			}
		});

	}

	public void initdata() {
		// Builds the detail request; Volley calls getParams when it encodes the POST body, so the
		// map holds getid and the current session id.
		String url = "http://203.0.113.10/ycbb/index.php/App/Cart/getCar";
		DataRequestVolley dataRequestVolley = new DataRequestVolley(
				Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("car_id", getid);
				map.put("member_session_id", application.getMember_session_id());
				return map;
			}
		};
		// Replaces pd with a visible dialog; the listener and the error listener both dismiss it.
		pd = ProgressDialog.show(this, "", "");
		RequestQueueSingleton.getInstance(this).addToRequestQueue(
				dataRequestVolley);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == com.norberen.jiayuclient.R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.norberen.jiayuclient.R.id.car_tltle_back:
			finish();
			break;
		case com.norberen.jiayuclient.R.id.bt_cardetail_save:
			// Save goes ahead only with the agreement ticked; isAddCar then chooses between
			// creating a car and updating one.
			if (checkBox.isChecked()) {
				// 根据判断 修改或者添加数据
				if (isAddCar) {
					// 添加数据
					addCar();
				}else {
					// 修改数据
					modCar();		
				}
			} else {
				Toast.makeText(CarDetailActivity.this, "请同意我们的服务协议",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case com.norberen.jiayuclient.R.id.rl_carmodel:
			Intent intent = new Intent();
			intent.setClass(CarDetailActivity.this, BrandListActivity.class);
			intent.putExtra("CAR_ID", getid);
			// Request code 400 launches the picker; its CarModel result comes back in
			// onActivityResult.
			startActivityForResult(intent, 400);
			break;
		case com.norberen.jiayuclient.R.id.buy_time_detail:
			setData();
			break;
		case com.norberen.jiayuclient.R.id.read_agreement_detail:
			startActivity(new Intent(CarDetailActivity.this, TermsActivity.class));
			break;
		default:
			break;
		}
	}

	private void setData() {
		// Opens the date picker on today's date, and onDateSet receives the choice.
		d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		int year = d.get(Calendar.YEAR);
		int month = d.get(Calendar.MONTH);
		int day = d.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, matching what DatePickerDialog expects.
		dlg = new DatePickerDialog(this, this, year, month, day);
		dlg.show();

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		/* 更新日期 */
		Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, monthOfYear);
		mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// Writes the date as four-digit year, two-digit month and two-digit day joined by hyphens;
		// the picker's zero-based monthOfYear 0 becomes "01".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_YEAR;
		DateUtils.formatDateTime(CarDetailActivity.this,
				mCalendar.getTimeInMillis(), flags);
		tvtime.setText(dateFormat.format(mCalendar.getTime()));

	}

	/**
	 * 修改车的信息
	 */
	public void modCar() {
		String url = "http://203.0.113.10/ycbb/index.php/App/Cart/modCar";
		// Form values are copied into fields before the request is built, because getParams reads
		// those fields later.
		cartime = tvtime.getText().toString();
		carnum = etcarnum.getText().toString();
		carengine = etecgine.getText().toString();
		carframe = etframe.getText().toString();
		DataRequestVolley data = new DataRequestVolley(
				Request.Method.POST, url, modlistener, moderrorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("member_session_id", application.getMember_session_id());
				map.put("car_id", getid);
				// Unless getid is "add", ids are included: the freshly picked ones when
				// hasSelectCar is true, otherwise the ids loaded from the detail response.
				if (!getid.equals("add")) {
					if (hasSelectCar) {
						// 已经选择过了
						map.put("brand_id", brandId);
						map.put("carsview_id", serialId);
						map.put("model_id", modelId);
					}else {
						map.put("brand_id", getbrandid);
						map.put("carsview_id", getseriesid);
						map.put("model_id", getmodelid);
					}
				}
				map.put("carttime", cartime);
				map.put("car_number", carnum);
				map.put("engine_number", carengine);
				map.put("frame_number", carframe);
				return map;
			}
		};
		pd = ProgressDialog.show(this, "", "");
		RequestQueueSingleton.getInstance(this).addToRequestQueue(data);
	}

	/**
	 * 添加车辆信息
	 */
	public void addCar() {
		String url = "http://203.0.113.10/ycbb/index.php/App/Cart/addCar";
		cartime = tvtime.getText().toString();
		carnum = etcarnum.getText().toString();
		carengine = etecgine.getText().toString();
		carframe = etframe.getText().toString();
		
		// Each id can only become non-empty through onActivityResult, so adding requires a model
		// to be picked first; the checks stop at the first empty id.
		if ("".equals(brandId)){
			Toast.makeText(CarDetailActivity.this, "请选择车系",Toast.LENGTH_SHORT).show();
			return;
		}else if ("".equals(serialId)) {
			Toast.makeText(CarDetailActivity.this, "请选择车系",Toast.LENGTH_SHORT).show();
			return;
		}else if ("".equals(modelId)) {
			Toast.makeText(CarDetailActivity.this, "请选择车型",Toast.LENGTH_SHORT).show();
			return;
		}
		
			DataRequestVolley data = new DataRequestVolley(
					Request.Method.POST, url, addListener, addErrorListener) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// No car_id is sent when adding, unlike modCar.
					Map<String, String> map = new HashMap<String, String>();
					map.put("member_session_id", application.getMember_session_id());				
					map.put("brand_id", brandId);
					map.put("carsview_id", serialId);
					map.put("model_id", modelId);
					map.put("carttime", cartime);
					map.put("car_number", carnum);
					map.put("engine_number", carengine);
					map.put("frame_number", carframe);
					return map;
				}
			};
			// Same dialog pattern as the other requests: addListener or addErrorListener dismisses
			// it.
			pd = ProgressDialog.show(this, "", "");
			RequestQueueSingleton.getInstance(this).addToRequestQueue(data);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any RESULT_OK result is read as a model pick, and the CarModel extra must then be
		// present.
		if (resultCode == RESULT_OK) {
			// From now on modCar sends the picked ids instead of the original ones.
			hasSelectCar = true;
			CarModel car = (CarModel) data.getSerializableExtra("CarModel");
			modelId = car.model_id;
			model = car.model_name;
			serialId = car.carsview_id;
			serial = car.view_name;
			brandId = car.brand_id;
			icon = car.icon;
			imageView.setImageUrl(icon, imageLoader);
			// Shows the series name directly followed by the model name, with no separator.
			tvcarmodel.setText(serial + model);
		}
	}

}
