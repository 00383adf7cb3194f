/*
 * Shows one unfinished order, fetched from the server by its order number, and lets the member
 * cancel it, confirm it, chat with the merchant or phone the merchant. onCreate reads the order
 * number from the launching intent, queues the detail POST and wires the buttons. The detail
 * listener fills the header, text fields, service-item table and picture grid, and stores the
 * parsed OrderDetail that the chat and call handlers later read. Cancel and confirm each send
 * their own POST with the session id and order number, and a successful confirm then opens the
 * evaluation screen. The progress dialog pd is shared by the detail load and confirm, and each of
 * their listeners dismisses it.
 */
package com.norberen.jiayu.activity.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.EvaluateActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.ChatActivity;
import com.norberen.jiayu.activity.data_model.OrderDetail;
import com.norberen.jiayu.activity.data_model.OrderServiceItem;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;
import com.norberen.jiayuclient.network.NetworkUtil;
import com.norberen.jiayu.merchant.staticdata.MiniteToDHM;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnfinishOrderDetailActivity extends ActionBarActivity implements
		OnClickListener {
	NetworkImageView header;
	ImageLoader imageLoader;
	Button btChat,btConfirm,btPhone,btBack,btCancelOrd;
	TableLayout tableLayout,tlItem;
	TextView tvMName,tvOrderNo,tvOrderTime,tvOrderCar,tvReachTime,tvUserNote,tvMerchantNote;
	MyApplication application;
	ProgressDialog pd,pdCancel;
	/**
	 * Replaced in onCreate by the "ordNo" intent extra, which is null when the extra is absent;
	 * sent as order_no by all three requests.
	 */
	String ordNo="";
	/**
	 * Starts as an empty object so the chat and phone handlers have something to read before the
	 * detail response replaces it.
	 */
	OrderDetail orderDetail=new OrderDetail();
	/**
	 * Set from the chosen dialog entry just before the cancel request is queued; the request's
	 * getParams reads it when it builds the body.
	 */
	String cancelReason="";
	String[] pictures;
	/**
	 * Cancel-reason choices shown by cancelReason's dialog; their four indices 0 to 3 are exactly
	 * what the which<4 check accepts.
	 */
	String[] item=new String[]{"不想买了","信息填写错误","突然零时有事","其他原因"};
	List<PicsList> picsLists=new ArrayList<PicsList>();
	int cutten=0;
	/**
	 * Comma-joined HD picture URLs built by the detail listener; the preview click handler
	 * rebuilds the photo list from it on each tap.
	 */
	String img;
	/**
	 * Index of the last tapped picture, passed to the preview as the starting position.
	 */
	int picid=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unfinish_order_detail);
		ActionBar actionBar=getSupportActionBar();
		actionBar.hide();
		application=(MyApplication) getApplication();
		ordNo=getIntent().getStringExtra("ordNo");
		Log.i("log", "______ordNo_____"+ordNo);
		// Only queues the request; the listener fills views that initView assigns below, so it
		// relies on the response being delivered after onCreate returns.
		getMerchentInfo();
		initView();
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	private void initView() {
		header=(NetworkImageView) findViewById(R.id.niv_unOrderDetail_header);
		tvMName=(TextView) findViewById(R.id.tv_unOrderDetail_Name);
		tvOrderNo=(TextView) findViewById(R.id.tv_unOrderDetail_No);
		tvOrderTime=(TextView) findViewById(R.id.tv_unOrderDetail_Time);
		tvOrderCar=(TextView) findViewById(R.id.tv_unOrderDetail_car);
		tvReachTime=(TextView) findViewById(R.id.tv_unOrderDetail_reservationTime);
		tvUserNote=(TextView) findViewById(R.id.tv_unOrdDetail_memNote);
		tvMerchantNote=(TextView) findViewById(R.id.tv_unOrdDetail_mer_note);
		tableLayout=(TableLayout) findViewById(R.id.tl_unOrder_itemList);
		tlItem=(TableLayout) findViewById(R.id.tl_image_table);
		// Makes the item, price and duration columns share the table width.
		tableLayout.setStretchAllColumns(true);
		btChat=(Button) findViewById(R.id.bt_unOrderDetail_chat);
		btConfirm=(Button) findViewById(R.id.bt_unOrderDetailConfirm);
		btPhone=(Button) findViewById(R.id.bt_unOrderDetail_phone);
		btBack=(Button) findViewById(R.id.bt_back_unfinishOrderDetail);
		btCancelOrd=(Button) findViewById(R.id.bt_unOrderDetail_cancel);
		
		
		btBack.setOnClickListener(this);
		btCancelOrd.setOnClickListener(this);
		btChat.setOnClickListener(this);
		btConfirm.setOnClickListener(this);
		btPhone.setOnClickListener(this);
	}
	public void getMerchentInfo(){
		// Without a connection only a toast is shown, no dialog appears and orderDetail stays
		// empty.
		if (NetworkUtil.netWorkAvailable(this)) {
			DataRequestVolley dataRequestVolley = new DataRequestVolley(
					Method.POST,
					"http://203.0.113.10/ycbb/index.php/App/MemberOrder/get_order", getListener,
					getErrorListener) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> stringMap = new HashMap<String, String>();
					stringMap.put("order_no", ordNo);
					stringMap.put("member_session_id", application.getMember_session_id());
					return stringMap;
				}
			};
			pd=new ProgressDialog(this);
			// The dialog built on the line above is discarded; show returns the one actually
			// displayed. Cancelable lets the back key hide the spinner while the request keeps
			// running.
			pd=ProgressDialog.show(this, "", "");
			pd.setCancelable(true);
			RequestQueueSingleton.getInstance(this).addToRequestQueue(
					dataRequestVolley);
		} else {
			Toast.makeText(this, "您未连接网络", Toast.LENGTH_SHORT).show();
		}
	}
	Response.Listener<String> getListener=new Listener<String>() {

		@Override
		public void onResponse(String response) {
			Log.i("response", response);
			try {
				JSONObject jsonObject=new JSONObject(response);
				// The whole body maps onto OrderDetail, then its "list" field is parsed separately
				// into service items; if "list" is missing, getString throws and the catch below
				// shows a failure toast with the views left unfilled.
				orderDetail=JsonUtil.toObject(response, OrderDetail.class);
				orderDetail.setServiceList(JsonUtil.toObjectList(jsonObject.getString("list"),OrderServiceItem.class));
				imageLoader=RequestQueueSingleton.getInstance(UnfinishOrderDetailActivity.this)
						.getImageLoader();
				header.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				header.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				header.setImageUrl(orderDetail.getHeader(), imageLoader);
				tvMName.setText(orderDetail.getMerchant_name());
				tvOrderNo.setText("订单号:"+orderDetail.getOrder_no());
					tvOrderTime.setText("订单时间:"+ orderDetail.getAddtime());
					tvOrderCar.setText("车型:"+orderDetail.getCart_model());
					tvReachTime.setText("预约时间:"+orderDetail.getReach_time());
					
						// The table is built in order: header row, divider, one row per service
						// item, divider, totals row, all from the same row layout.
						View view = getLayoutInflater().inflate(R.layout.order_tabrow_view, null);
						TextView tvItem=(TextView) view.findViewById(R.id.tv_Row_Item);
						TextView tvPrice=(TextView) view.findViewById(R.id.tv_Row_Price);
						Log.i("log", "tvPrice");
						TextView tvTimeLong=(TextView) view.findViewById(R.id.tv_Row_Time);
						Log.i("log", "tvTimeLong");
						tvItem.setText("项目");
						tvItem.setTextColor(Color.parseColor("#666666"));
						tvPrice.setText("价格(元)");
						tvPrice.setTextColor(Color.parseColor("#666666"));
						tvTimeLong.setText("服务时长");
						tvTimeLong.setTextColor(Color.parseColor("#666666"));
						tableLayout.addView(view);
						
						ImageView imageView=new ImageView(UnfinishOrderDetailActivity.this);
						// Two-pixel divider; the same params object is reused for the second
						// divider after the item rows.
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
						imageView.setLayoutParams(params);
						imageView.setBackgroundColor(Color.parseColor("#e2dbd0"));
						tableLayout.addView(imageView);
						for (OrderServiceItem item : orderDetail.getServiceList()) {
							
							View view1 = getLayoutInflater().inflate(R.layout.order_tabrow_view, null);
							TextView tvAddItem=(TextView) view1.findViewById(R.id.tv_Row_Item);
							// A row is greyed when the merchant does not offer the item (is_server
							// 0) or its price is the sentinel "-1".
							if(item.getIs_server()==0||"-1".equals(item.getPrice())){
								tvAddItem.setTextColor(Color.parseColor("#808080"));
							}
							Log.i("log", "tvAddItem");
							tvAddItem.setText(item.getName());
							TextView tvAddPrice=(TextView) view1.findViewById(R.id.tv_Row_Price);
							Log.i("log", "tvAddPrice");
							// The price cell stays blank when the price is null or "-1".
							if(item.getPrice()!=null&&!"-1".equals(item.getPrice())){
								tvAddPrice.setText(item.getPrice());
							}
							TextView tvAddTimeLong=(TextView) view1.findViewById(R.id.tv_Row_Time);
							// The same not-offered test shows a red notice in the duration column;
							// otherwise a null or "-1" time leaves the cell blank, "0" is shown as
							// is and any other minute count goes through MiniteToDHM.
							if(item.getIs_server()==0||"-1".equals(item.getPrice())){
								tvAddTimeLong.setText("没有这个服务");
								tvAddTimeLong.setTextColor(Color.parseColor("#fd1122"));
							}else if (item.getTime()!=null&&!"-1".equals(item.getTime())) {
								if("0".equals(item.getTime())){
									tvAddTimeLong.setText("0");
								}else {
									MiniteToDHM toDHM=new MiniteToDHM();
									toDHM.getInstance(item.getTime());
									tvAddTimeLong.setText(toDHM.getDHM());
								}
							}
							tableLayout.addView(view1);
						}
						ImageView imgTwo=new ImageView(UnfinishOrderDetailActivity.this);
						imgTwo.setLayoutParams(params);
						imgTwo.setBackgroundColor(Color.parseColor("#e2dbd0"));
						tableLayout.addView(imgTwo);
						view = getLayoutInflater().inflate(R.layout.order_tabrow_view, null);
						TextView tvTotal=(TextView) view.findViewById(R.id.tv_Row_Item);
						Log.i("log", "totalRow");
						TextView tvTPrice=(TextView) view.findViewById(R.id.tv_Row_Price);
						Log.i("log", "tvTPrice");
						TextView tvTTime=(TextView) view.findViewById(R.id.tv_Row_Time);
						Log.i("log", "tvTTime");
						tvTotal.setText("总计");
						tvTotal.setTextColor(Color.parseColor("#666666"));
						// The total price is shown exactly as received, while the total time is
						// always converted, even when it is zero.
						tvTPrice.setText(orderDetail.getTotal_price());
						tvTPrice.setTextColor(Color.parseColor("#fe9d3c"));
						MiniteToDHM toDHM=new MiniteToDHM();
						toDHM.getInstance(orderDetail.getTotal_time());
						tvTTime.setText(toDHM.getDHM());
						tvTTime.setTextColor(Color.parseColor("#666666"));
						Log.i("log", "Row.addView");
						tableLayout.addView(view);
						Log.i("log", "Layout.addView");
						
						tvUserNote.setText(orderDetail.getMember_remark());
						tvMerchantNote.setText(orderDetail.getMerchant_remark());
						// The pictures arrive as a JSON string inside the detail and are parsed
						// into PicsList entries here.
						picsLists=JsonUtil.toObjectList(orderDetail.getPics(), PicsList.class);
						if(picsLists.size()>0){
							// Each URL is prefixed with a comma and the leading one is stripped
							// afterwards, e.g. hd values a and b give ",a,b", then "a,b", then the
							// array {"a","b"}. The size check keeps substring(1) from running on
							// an empty string.
							String images="";
							img="";
							for (int i=0;i<picsLists.size();i++) {
								String image=picsLists.get(i).getHd();
								images+=","+image;
							}
							images=images.substring(1);
							img=images;
							final String[] pic=img.split(",");
							// Fills tlItem with the pictures and reports the index of whichever
							// one is tapped.
							InflateImageTableLayout.getInstance().InflateImage(UnfinishOrderDetailActivity.this, tlItem, pic, new OnGetPicIdListenner() {
								
								@Override
								public void getPicId(int picId) {
									picid=picId;
									Intent intent=new Intent(UnfinishOrderDetailActivity.this,ImagePreviewActivity.class);
									Bundle bundle=new Bundle();
									// The preview gets the full photo list rebuilt from img plus
									// the tapped index, so it can swipe through all pictures
									// starting at that one.
									bundle.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(img));
									bundle.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, picid);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
						}
						

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(UnfinishOrderDetailActivity.this, "订单详情加载失败", Toast.LENGTH_SHORT).show();
			}
			pd.dismiss();
		}
	};
	Response.ErrorListener getErrorListener=new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(UnfinishOrderDetailActivity.this, error.getMessage()	, Toast.LENGTH_SHORT).show();
			pd.dismiss();
		}
	};
	/**
	 * Shows the reason list; choosing an entry immediately queues the cancel request, with no
	 * second confirmation step.
	 */
	private void cancelOrder(){
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(UnfinishOrderDetailActivity.this);
		alertDialog.setTitle("取消原因");
		alertDialog.setItems(item, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which<4){
					cancelReason=item[which];
					pdCancel=new ProgressDialog(UnfinishOrderDetailActivity.this);
					// As in getMerchentInfo, the first dialog is replaced by the one show returns;
					// this one is not made cancelable.
					pdCancel=ProgressDialog.show(UnfinishOrderDetailActivity.this, "", "");
					DataRequestVolley dataRequestVolley = new DataRequestVolley(
							Method.POST,
							"http://203.0.113.10/ycbb/index.php/App/MemberOrder/cancelOrder", cancelListener,
							cancelErrorListener) {
						@Override
						protected Map<String, String> getParams() throws AuthFailureError {
							Map<String, String> stringMap = new HashMap<String, String>();
							stringMap.put("member_session_id", application.getMember_session_id());
							stringMap.put("order_no", ordNo);
							stringMap.put("cancel_reason", cancelReason);
							return stringMap;
						}
					};
					RequestQueueSingleton.getInstance(UnfinishOrderDetailActivity.this).addToRequestQueue(dataRequestVolley);
				}
			}
		});
		// A null listener just closes the dialog, so no cancel request is sent.
		alertDialog.setNegativeButton("取消", null);
		alertDialog.show();
	}
	Response.Listener<String> cancelListener=new Listener<String>() {

		@Override
		public void onResponse(String response) {
			// The response body is not inspected; any successful HTTP reply produces the success
			// toast and the screen stays open.
			pdCancel.dismiss();
			Log.i("response", response);
			Toast.makeText(UnfinishOrderDetailActivity.this, "订单取消成功", Toast.LENGTH_SHORT).show();
		}
	};
	Response.ErrorListener cancelErrorListener=new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pdCancel.dismiss();
			Toast.makeText(UnfinishOrderDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is needed
	 * and the user still has to press call. A null or empty tel shows a toast instead.
	 */
	private void makeCall(){
		if(orderDetail.getTel()!=null&&!"".equals(orderDetail.getTel())){
	        Intent intent = new Intent(Intent.ACTION_DIAL,
	                Uri.parse("tel:" + orderDetail.getTel()));
	        startActivity(intent);
		}else {
			Toast.makeText(UnfinishOrderDetailActivity.this,"暂无电话",Toast.LENGTH_SHORT).show();
		}
	}
	private void confirmOrder(){
		pd=new ProgressDialog(this);
		// Reuses the shared pd field, so a confirm started while the detail load is still showing
		// its dialog replaces the reference the detail listener later dismisses.
		pd=ProgressDialog.show(this, "", "");
		DataRequestVolley dataRequestVolley = new DataRequestVolley(
				Method.POST,
				"http://203.0.113.10/ycbb/index.php/App/MemberOrder/confirm_order", confirmListener,
				confirmErrorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> stringMap = new HashMap<String, String>();
				stringMap.put("member_session_id", application.getMember_session_id());
				stringMap.put("order_no", ordNo);
				return stringMap;
			}
		};
		RequestQueueSingleton.getInstance(this).addToRequestQueue(
				dataRequestVolley);
	}
	
	Response.Listener<String> confirmListener=new Listener<String>() {

		@Override
		public void onResponse(String response) {
			// The body is not checked; any successful reply counts as confirmed and opens
			// EvaluateActivity with the order number, leaving this screen on the back stack.
			pd.dismiss();
			Log.i("response", response);
			Toast.makeText(UnfinishOrderDetailActivity.this, "订单确认成功", Toast.LENGTH_SHORT).show();
			Intent intent=new Intent(UnfinishOrderDetailActivity.this,EvaluateActivity.class);
			intent.putExtra(EvaluateActivity.EVALUATE_DATA, ordNo);
			startActivity(intent);
		}
	};
	Response.ErrorListener confirmErrorListener=new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(UnfinishOrderDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.unfinish_order_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Every button registered in initView is routed through this switch by view id.
		switch (v.getId()) {
		case R.id.bt_back_unfinishOrderDetail:
			finish();
			break;
		case R.id.bt_unOrderDetail_cancel:
			cancelOrder();
			break;
		case R.id.bt_unOrderDetailConfirm:
			confirmOrder();
			
			break;
		case R.id.bt_unOrderDetail_chat:
			Intent intent=new Intent(this,ChatActivity.class);
			// The merchant's system_user_id is passed as the chat "jid"; if the detail has not
			// loaded yet, these extras carry whatever the empty OrderDetail returns.
			intent.putExtra("jid", orderDetail.getSystem_user_id());
			intent.putExtra("name", orderDetail.getMerchant_name());
			intent.putExtra("header", orderDetail.getHeader());
			startActivity(intent);
			break;
		case R.id.bt_unOrderDetail_phone:
			makeCall();
			break;

		default:
			break;
		}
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
			// attachToRoot is false because the fragment transaction attaches the view to
			// R.id.container itself.
			View rootView = inflater.inflate(
					R.layout.fragment_unfinish_order_detail, container, false);
			return rootView;
		}
	}

}
