/*
 * Shows a summary of a pending reservation and submits it. onCreate copies the merchant, arrival
 * time, cart, car, service ids and selected service list from the launching Intent into fields.
 * initView then fills the text views and builds the item table, adding up price and duration as it
 * goes. The confirm button calls reservation, which posts those fields plus the member session id
 * and the typed note. The two listeners close the progress dialog and report the outcome, opening
 * the login screen when the server reports an expired login.
 */
package com.norberen.jiayu.activity.merchant;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.MerchantServiceItem;
import com.norberen.jiayu.merchant.staticdata.MiniteToDHM;
import com.norberen.jiayu.volley.http.LoginDataRequestVolley;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationDetailsActivity extends ActionBarActivity implements
		View.OnClickListener {
	TextView tvMerName;
	TextView tvResTime;
	TextView tvCarInfo;
	TableLayout tlSerItem;
	EditText etMemNote;
	GridView gvImage;
	MyApplication application;

	Button btBack;
	Button btConfirm;

	String merName;
	String merId;
	String reachTime;
	String cart_id;
	String serId;
	String carModel;

	/**
	 * Replaced in onCreate by the itemList extra, so the caller must supply that extra as a List
	 * of MerchantServiceItem; initView iterates it directly.
	 */
	List<MerchantServiceItem> selectList = new ArrayList<MerchantServiceItem>();
	/**
	 * Running totals that only initView adds to: the sum of item prices and the sum of item
	 * timeouts, the latter shown through MiniteToDHM.
	 */
	int totalP = 0;
	int totalT = 0;

	ProgressDialog pdRes;

	/**
	 * Called on success; it only logs the body and shows a toast, without parsing the response or
	 * closing the activity.
	 */
	Response.Listener<String> reservationListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Log.i("response", response);
			Toast.makeText(ReservationDetailsActivity.this, "预约成功！", Toast.LENGTH_SHORT).show();
			pdRes.dismiss();
		}
	};

	/**
	 * The dialog is dismissed first, then the error message is shown. An exact match on the
	 * login-expired message starts LoginActivity, leaving this screen on the back stack.
	 */
	Response.ErrorListener reservationErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pdRes.dismiss();
			Toast.makeText(ReservationDetailsActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
			if ("登录过期".equals(error.getMessage())) {
				startActivity(new Intent(ReservationDetailsActivity.this,LoginActivity.class));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_details);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		application = (MyApplication) this.getApplication();
		merName = this.getIntent().getStringExtra("merName");
		merId = this.getIntent().getStringExtra("merId");
		reachTime = this.getIntent().getStringExtra("reachTime");
		cart_id = this.getIntent().getStringExtra("cart_id");
		carModel = this.getIntent().getStringExtra("carModel");
		serId = this.getIntent().getStringExtra("serId");

		// Must come before initView, which reads selectList and the other extras to fill the
		// views.
		selectList = (List<MerchantServiceItem>) this.getIntent()
				.getSerializableExtra("itemList");
		initView();

		// Only on first creation; after a recreate the fragment manager restores the fragment
		// itself, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	private void initView() {

		tvMerName = (TextView) findViewById(R.id.tv_reservation_MerName);
		tvResTime = (TextView) findViewById(R.id.tv_reservation_Time);
		tvCarInfo = (TextView) findViewById(R.id.tv_reservation_car);
		tlSerItem = (TableLayout) findViewById(R.id.tl_reservation_itemList);
		etMemNote = (EditText) findViewById(R.id.et_reservation_memNote);
		gvImage = (GridView) findViewById(R.id.gv_reservation_image);
		btBack = (Button) findViewById(R.id.bt_back_reservation);
		btConfirm = (Button) findViewById(R.id.bt_Reservation_ok);
		btBack.setOnClickListener(this);
		btConfirm.setOnClickListener(this);
		tvMerName.setText(merName);
		tvResTime.setText(reachTime);
		tvCarInfo.setText(carModel);
		// The header row uses the same row layout as the item rows so the columns line up, with
		// item, price and duration labels in grey.
		View Row = getLayoutInflater().inflate(R.layout.order_tabrow_view,
				null);
		TextView tvItem = (TextView) Row.findViewById(R.id.tv_Row_Item);
		TextView tvPrice = (TextView) Row.findViewById(R.id.tv_Row_Price);
		Log.i("log", "tvPrice");
		TextView tvTimeLong = (TextView) Row.findViewById(R.id.tv_Row_Time);
		Log.i("log", "tvTimeLong");
		tvItem.setText("项目");
		tvItem.setTextColor(Color.parseColor("#666666"));
		tvPrice.setText("价格(元)");
		tvPrice.setTextColor(Color.parseColor("#666666"));
		tvTimeLong.setText("服务时长");
		tvTimeLong.setTextColor(Color.parseColor("#666666"));
		tlSerItem.addView(Row);
		ImageView backView = new ImageView(this);
		// A 2-pixel, full-width strip serves as a divider line; the same params object is reused
		// for the lower divider.
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		backView.setLayoutParams(backParams);
		backView.setBackgroundColor(Color.parseColor("#e2dbd0"));
		tlSerItem.addView(backView);
		// Each selected item adds one row, and its price and timeout go into the totals. Both are
		// strings parsed with Integer.valueOf, so a non-numeric value throws here. Example: prices
		// "50" and "30" with timeouts "60" and "90" give totalP 80 and totalT 150.
		for (MerchantServiceItem item : selectList) {
			totalP += Integer.valueOf(item.getPrice());
			totalT += Integer.valueOf(item.getTimeout());
			Row = getLayoutInflater().inflate(R.layout.order_tabrow_view, null);
			TextView tvAddItem = (TextView) Row.findViewById(R.id.tv_Row_Item);
			Log.i("log", "tvAddItem");
			tvAddItem.setText(item.getName());
			TextView tvAddPrice = (TextView) Row
					.findViewById(R.id.tv_Row_Price);
			Log.i("log", "tvAddPrice");
			tvAddPrice.setText(item.getPrice());
			TextView tvAddTimeLong = (TextView) Row
					.findViewById(R.id.tv_Row_Time);
			Log.i("log", "tvAddTimeLong");
			// The duration cell shows the item's timeout string passed through MiniteToDHM:
			// getInstance loads the value and getDHM returns the text to display.
			MiniteToDHM m = new MiniteToDHM();
			m.getInstance(item.getTimeout());
			tvAddTimeLong.setText(m.getDHM());
			tlSerItem.addView(Row);
		}
		ImageView frontView = new ImageView(this);
		frontView.setLayoutParams(backParams);
		frontView.setBackgroundColor(Color.parseColor("#e2dbd0"));
		tlSerItem.addView(frontView);
		// In the totals row the price total is highlighted in orange, and the summed duration goes
		// back through MiniteToDHM as a string.
		Row = getLayoutInflater().inflate(R.layout.order_tabrow_view, null);
		TextView totalRow = (TextView) Row.findViewById(R.id.tv_Row_Item);
		Log.i("log", "totalRow");
		TextView tvTPrice = (TextView) Row.findViewById(R.id.tv_Row_Price);
		Log.i("log", "tvTPrice");
		TextView tvTTime = (TextView) Row.findViewById(R.id.tv_Row_Time);
		Log.i("log", "tvTTime");
		totalRow.setText("总计");
		totalRow.setTextColor(Color.parseColor("#666666"));
		tvTPrice.setText(totalP + "");
		tvTPrice.setTextColor(Color.parseColor("#fe9d3c"));
		MiniteToDHM m = new MiniteToDHM();
		m.getInstance(String.valueOf(totalT));
		tvTTime.setText(m.getDHM());
		tvTTime.setTextColor(Color.parseColor("#666666"));
		Log.i("log", "Row.addView");
		tlSerItem.addView(Row);
	}

	/**
	 * Shows an empty progress dialog, then queues a POST on the shared request queue; the
	 * listeners above dismiss the dialog whichever way the request ends.
	 */
	private void reservation() {
		pdRes = new ProgressDialog(this);
		pdRes = ProgressDialog.show(this, "", "");
		LoginDataRequestVolley ddr = new LoginDataRequestVolley(
				Request.Method.POST,
				"http://203.0.113.10/ycbb/index.php/App/MemberOrder/submit_order",
				reservationListener, reservationErrorListener,
				ReservationDetailsActivity.this) {

			// Volley calls this when it builds the request body. The remark is whatever is in the
			// note field at that moment, and the other values are the ones read from the Intent in
			// onCreate.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("merchant_id",merId);
				parameter.put("member_session_id",application.getMember_session_id());
				parameter.put("reach_time", reachTime);
				parameter.put("cart_id", cart_id);
				parameter.put("service_ids", serId);
				parameter.put("remark", etMemNote.getText().toString());
				return parameter;
			}
		};
		RequestQueueSingleton.getInstance(ReservationDetailsActivity.this)
				.addToRequestQueue(ddr);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reservation_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds only the fragment layout inflated into R.id.container; it keeps no state and does not
	 * touch the activity's fields.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_reservation_details, container, false);
			return rootView;
		}
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen without submitting; confirm submits and leaves the screen open.
		switch (v.getId()) {
		case R.id.bt_back_reservation:
			this.finish();
			break;
		case R.id.bt_Reservation_ok:
			reservation();
			break;
		default:
			break;
		}

	}
}
