/*
 * Shows the member's honesty record: a summary of completed and defaulted orders with an honesty
 * percentage, plus a list of past orders. onCreate binds the views and adapter, calls collect() to
 * post the session id, and prepares a popup that explains the record. The success listener parses
 * the response into recordinfo, parses that object's list string into childLists, and refreshes
 * the summary text and the adapter. The question icon opens the popup below itself, and a touch
 * that reaches the activity closes it.
 */
package com.norberen.jiayu.activity.personal_center;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.RecordChildList;
import com.norberen.jiayu.activity.data_model.RecordInfoList;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditRecordActivity extends ActionBarActivity implements View.OnClickListener{
	MyApplication application;
	ProgressDialog pd;
	ListView listView;
	TextView tvtitle,tvnum;
	ImageView tvquestion;
	Button btback;
	recordAdapter adapter;
	/**
	 * Both fields start non-null so the adapter and the listener have something valid before the
	 * first response. The listener replaces them.
	 */
	RecordInfoList recordinfo=new RecordInfoList();
	List<RecordChildList>childLists=new ArrayList<RecordChildList>();
	PopupWindow popupWindow;
	View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_record);
		ActionBar actionBar=getSupportActionBar();
		actionBar.hide();
		application=(MyApplication)getApplication();
		// collect() reassigns pd to the dialog returned by ProgressDialog.show, and that dialog is
		// the one the listeners dismiss.
		pd=new ProgressDialog(this);
		tvquestion=(ImageView)findViewById(R.id.tv_ques);
		btback=(Button)findViewById(R.id.bt_honesty_back);
		btback.setOnClickListener(this);
		tvquestion.setOnClickListener(this);
		tvtitle=(TextView)findViewById(R.id.appraisal_name);
		tvnum=(TextView)findViewById(R.id.tv_record);
		listView=(ListView)findViewById(R.id.list_record);
		adapter=new recordAdapter();
		listView.setAdapter(adapter);
		// The request is asynchronous, so the popup built after it is ready long before a response
		// arrives on the main thread.
		collect();
		view=getLayoutInflater().inflate(R.layout.activity_dialog, null);
		// The popup has a fixed size in pixels. It is not focusable, so touches elsewhere still
		// reach the activity, where onTouchEvent closes it.
		popupWindow=new PopupWindow(view, 860, 230);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		
	}
	
	/**
	 * Only touches that no child view consumes reach this method. Each one closes a showing popup
	 * before the normal handling runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	public void collect(){
		String url="http://203.0.113.10/ycbb/index.php/App/Member/honestyRecord";
		// Volley reads the session id from getParams at send time. The request sends a count of 15
		// but no page field.
		DataRequestVolley drc=new DataRequestVolley(Request.Method.POST, url, listener, errorListener){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("member_session_id", application.getMember_session_id());
				map.put("num", "15");
				return map;
			}
		};
		pd=ProgressDialog.show(this, "", "");
		RequestQueueSingleton.getInstance(this).addToRequestQueue(drc);
	}
	public Response.Listener<String>listener=new Response.Listener<String>() {
		
		@Override
		public void onResponse(String response) {
			pd.dismiss();
			// Parses in two steps: the whole response becomes a RecordInfoList, whose list field
			// is itself JSON text that becomes the row objects.
			recordinfo=JsonUtil.toObject(response,RecordInfoList.class );
			childLists=JsonUtil.toObjectList(recordinfo.getList(), RecordChildList.class);
			// For example, success 12, failed 1 and honesty 92 give "您当前完成12个订单，违约1次。诚信度92%".
			tvtitle.setText("您当前完成"+recordinfo.getSuccess()+"个订单，违约"+recordinfo.getFailed()+"次。诚信度"+recordinfo.getHonesty()+"%");
			tvnum.setText(recordinfo.getFailed());
			adapter.notifyDataSetChanged();
		}
		
	};
	public Response.ErrorListener errorListener=new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Closes the dialog and shows Volley's message, leaving the list as it was.
			pd.dismiss();
			Toast.makeText(CreditRecordActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.credit_record, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// action_settings is claimed as handled but triggers no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// The back button ends the activity, and the question icon shows the explanation popup
		// anchored below itself.
		switch (v.getId()){
		case R.id.bt_honesty_back:
			finish();
			break;
		case R.id.tv_ques:
			popupWindow.showAsDropDown(tvquestion);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The adapter reads the outer childLists on every call, so the listener's reassignment
	 * followed by notifyDataSetChanged is enough to refresh it.
	 */
	public class recordAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return childLists.size();
		}

		@Override
		public Object getItem(int position) {
			return childLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
			ViewHolder holder;
			// A new row is inflated once and its six child views are cached in the tag. Recycled
			// rows skip findViewById.
			if(view==null){
				holder=new ViewHolder();
				view=getLayoutInflater().inflate(R.layout.list_credit_record, null);
				holder.imageView=(NetworkImageView)view.findViewById(R.id.img_credit);
				holder.nick=(TextView)view.findViewById(R.id.tv_credit_one);
				holder.num=(TextView)view.findViewById(R.id.tv_credit_two);
				holder.time=(TextView)view.findViewById(R.id.tv_credit_three);
				holder.item=(TextView)view.findViewById(R.id.tv_credit_four);
				holder.money=(TextView)view.findViewById(R.id.tv_credit_total);
				view.setTag(holder);
			}else{
				holder=(ViewHolder)view.getTag();
			}
			// The image loader comes from the shared request queue singleton, so header images go
			// through the same Volley queue and image cache as the other screens.
			ImageLoader loader=RequestQueueSingleton.getInstance(CreditRecordActivity.this).getImageLoader();
			// The default image shows while the header loads or when it has no URL, and the error
			// image shows if the load fails.
			holder.imageView.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			holder.imageView.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			holder.imageView.setImageUrl(childLists.get(position).getHeader(), loader);
			holder.nick.setText(childLists.get(position).getMerchant_name());
			holder.num.setText("订单号："+childLists.get(position).getOrder_no());
			holder.time.setText("订单时间"+childLists.get(position).getAddtime());
			holder.item.setText("项目："+childLists.get(position).getService_name());
			// For example, a total_price of 88.5 shows as "合计：￥88.5".
			holder.money.setText("合计：￥"+childLists.get(position).getTotal_price());
		return view;
		}
		public class ViewHolder{
			NetworkImageView imageView;
			TextView nick;
			TextView num;
			TextView time;
			TextView item;
			TextView money;
		}
	}
	
}
