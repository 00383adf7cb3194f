/*
 * Lists a car's maintenance records from the server and links to a screen for adding one. Each
 * onResume calls getRecord. If the application holds a non-empty member session id, getRecord
 * shows a progress dialog and posts the session id and the "carId" extra; otherwise it offers a
 * login prompt. The success listener replaces recordList with the parsed records, parses each
 * record's child JSON into its item list, and refreshes MainTenanceLVAdapter, which draws one row
 * per record in response order.
 */
package com.norberen.jiayu.activity.car_dietitian;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.MaintainItem;
import com.norberen.jiayu.activity.data_model.MaintainRecord;
import com.norberen.jiayu.merchant.widgts.NoticeDialog;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaintenanceRecordsActivity extends ActionBarActivity {
	
	ListView listView;
	Button btBack;
	Button addRecord;
	MainTenanceLVAdapter adapter;
	MyApplication application;
	/**
	 * Starts empty, so the list shows no rows until the first response arrives.
	 */
	List<MaintainRecord> recordList = new ArrayList<MaintainRecord>();
	/**
	 * Shown by getRecord and dismissed by both listeners; those run only for a request queued
	 * after pd is set.
	 */
	ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_records);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		// Source of the member session id used for the login check and the request.
		application = (MyApplication)this.getApplication();
		initView();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	private void initView() {
		btBack = (Button) findViewById(R.id.bt_maintenance_back);
		listView = (ListView) findViewById(R.id.lv_maintenance_listview);
		addRecord = (Button) findViewById(R.id.bt_add_MaintainRecord);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MaintenanceRecordsActivity.this.finish();
			}
		});
		addRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Forwards carId so the new record belongs to the same car; when the user returns,
				// onResume reloads the list.
				startActivity(new Intent(MaintenanceRecordsActivity.this,AddMaintainRecordActivity.class).putExtra("carId", getIntent().getStringExtra("carId")));
			}
		});
		// The adapter reads the recordList field on each call, so replacing the list in the
		// listener and calling notifyDataSetChanged shows the new data.
		adapter = new MainTenanceLVAdapter();
		listView.setAdapter(adapter);
	}

	private void getRecord() {
		// An empty session id is treated as not logged in.
		if(!"".equals(application.getMember_session_id())){
			pd = new ProgressDialog(this);
			pd =ProgressDialog.show(this, "", "");
			// Cancelable so the user can back out while the request runs.
			pd.setCancelable(true);
			DataRequestVolley drv= new DataRequestVolley(Request.Method.POST, "http://203.0.113.10/ycbb/index.php/App/MemberDemand/getCarMaintain",addListener, addErrorListener) {
				 @Override
		        protected Map<String,String> getParams() throws AuthFailureError {
		            Map<String,String> map = new HashMap<String,String>();
		            // Sends the session id and the "carId" extra under the key cart_id.
		            map.put("member_session_id", application.getMember_session_id());
		            map.put("cart_id", getIntent().getStringExtra("carId"));
		            return map;
		        }
			};
			RequestQueueSingleton.getInstance(this).addToRequestQueue(drv);
		}else{
			// "马上登录" opens LoginActivity and "暂不登录" does nothing; after logging in and returning,
			// onResume runs getRecord again.
			new NoticeDialog(this, "登录提示", "是否登录", "马上登录", "暂不登录", new NoticeDialog.PositiveClickListener() {
				
				@Override
				public void onPClick() {
					startActivity(new Intent(MaintenanceRecordsActivity.this,LoginActivity.class));
				}
			}, new NoticeDialog.NegtiveClickLitener() {
				
				@Override
				public void onNClick() {
				}
			}).createDialog();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up records added in AddMaintainRecordActivity.
		getRecord();
	}
	
	Response.Listener<String> addListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			pd.dismiss();
			// The response body itself is the record list; each record's child is another JSON
			// string, which the loop turns into its item list.
			recordList = JsonUtil.toObjectList(response, MaintainRecord.class);
			for(MaintainRecord record:recordList){
				record.setMaintainList(JsonUtil.toObjectList(record.getChild(), MaintainItem.class));
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	Response.ErrorListener addErrorListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			// Shows Volley's error message as a short toast.
			Toast.makeText(MaintenanceRecordsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();; 
		}
	};
	
	class MainTenanceLVAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return recordList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return recordList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Each row is inflated fresh, so appended item names start from the layout's own text.
			View view = getLayoutInflater().inflate(R.layout.maintenance_records_listview, null);
			TextView tvTime = (TextView)view.findViewById(R.id.tv_recordsTime);
			TextView tvMite = (TextView)view.findViewById(R.id.tv_recordsMite);
			Button btRecordsCount = (Button)view.findViewById(R.id.bt_recordsCount);
			TextView tvChangeItem = (TextView)view.findViewById(R.id.tv_changeItem);
			tvTime.setText(recordList.get(arg0).getAddtime());
			tvMite.setText("总里程"+recordList.get(arg0).getKm()+"公里");
			// Badge numbers count down: with 3 records, row 0 shows "3" and row 2 shows "1".
			btRecordsCount.setText(String.valueOf(recordList.size()-1-arg0+1));
			for(MaintainItem item :recordList.get(arg0).getMaintainList()){
				tvChangeItem.append(item.getName()+"\n");
			}
			return view;
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.maintenance_records, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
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
					R.layout.fragment_maintenance_records, container, false);
			return rootView;
		}
	}
}
