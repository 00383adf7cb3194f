/*
 * Loads one order by its number and shows it: merchant header image, order fields, a table of
 * service items with totals, notes and a picture grid. The member can then delete the order, open
 * the rating screen, open chat or dial the merchant. onCreate reads the order number and wires the
 * views, then getMerchentInfo posts the number with the session id. getListener parses the reply
 * into orderDetail and fills every view. It also sets imageLoader and pictures, which ImageAdapter
 * reads. makeCall and the delete and rating handlers work later from orderDetail and ordNo.
 * Deleting first asks for confirmation, then posts the same two parameters to a second endpoint.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.ChatActivity;
import com.norberen.jiayu.activity.data_model.OrderDetail;
import com.norberen.jiayu.activity.data_model.OrderServiceItem;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayu.activity.question_and_answer.ExpendableGridViewUtil;
import com.norberen.jiayuclient.network.NetworkUtil;
import com.norberen.jiayu.merchant.staticdata.MiniteToDHM;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.EvaluateActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every button wired in initView goes to the single switch
 * in onClick, keyed by view id.
 */
public class CompleteUnCommentOrderDetailActivity extends ActionBarActivity
		implements View.OnClickListener {

	NetworkImageView header;
	TextView tvMName, tvOrderNo, tvOrderTime, tvReachTime, tvUserNote,
			tvMerchantNote, tvOrderCar;
	TableLayout tableLayout;
	GridView gridView;
	Button btChat, btConfirm, btPhone, btBack, btDeleteOrd;
	MyApplication application;
	/**
	 * Order number from the launching intent; it is sent as order_no in both the fetch and delete
	 * requests and passed on to the rating screen.
	 */
	String ordNo = "";
	ProgressDialog pd;
	ImageLoader imageLoader;
	/**
	 * Starts as an empty instance so handlers such as makeCall can run before the fetch returns;
	 * getListener replaces it with the parsed order.
	 */
	OrderDetail orderDetail = new OrderDetail();
	ProgressDialog pdCancel;
	String cancelReason = "";
	String[] item = { "不想买了", "信息填写错误", "突然零时有事", "其他原因" };
	/**
	 * Picture URLs for the grid, assigned only when the order has pictures; ImageAdapter reads its
	 * length and entries, so the adapter is set only after this is filled.
	 */
	String pictures[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_un_comment_order_detail);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		application = (MyApplication) getApplication();
		// Must be set before getMerchentInfo runs, because the request parameters built there
		// include it.
		ordNo = getIntent().getStringExtra("ordNo");
		initView();
		getMerchentInfo();
		// Only a fresh start adds the placeholder fragment; after a recreation the fragment
		// manager restores the one already added, so adding again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		header = (NetworkImageView) findViewById(R.id.niv_comUnComOrder_header);
		tvMName = (TextView) findViewById(R.id.tv_comUnComOrder_Name);
		tvOrderNo = (TextView) findViewById(R.id.tv_comUnComOrder_No);
		tvOrderTime = (TextView) findViewById(R.id.tv_comUnComOrder_Time);
		tvOrderCar = (TextView) findViewById(R.id.tv_comUnComOrder_car);
		tvReachTime = (TextView) findViewById(R.id.tv_comUnComOrder_reservationTime);
		tvUserNote = (TextView) findViewById(R.id.tv_comUnComOrder_memNote);
		tvMerchantNote = (TextView) findViewById(R.id.tv_comUnComOrder_mer_note);
		tableLayout = (TableLayout) findViewById(R.id.tl_comUnComOrder_itemList);
		// Stretching all columns lets the three cells of each row inflated in getListener share
		// the table width.
		tableLayout.setStretchAllColumns(true);
		gridView = (GridView) findViewById(R.id.gv_comUnComOrder_image);
		btChat = (Button) findViewById(R.id.bt_comUnComOrder_chat);
		btConfirm = (Button) findViewById(R.id.bt_comUnComOrderConfirm);
		btPhone = (Button) findViewById(R.id.bt_comUnComOrder_phone);
		btBack = (Button) findViewById(R.id.bt_back_comUnComOrder);
		btDeleteOrd = (Button) findViewById(R.id.bt_comUnComDetail_delete);
		btBack.setOnClickListener(this);
		btDeleteOrd.setOnClickListener(this);
		btChat.setOnClickListener(this);
		btConfirm.setOnClickListener(this);
		btPhone.setOnClickListener(this);
	}

	/**
	 * 读取数据
	 */
	public void getMerchentInfo() {
		// With no connection a toast is shown and neither a request nor a progress dialog is
		// created, so the views keep their layout defaults.
		if (NetworkUtil
				.netWorkAvailable(
						CompleteUnCommentOrderDetailActivity.this)) {
			// Anonymous subclass so getParams can supply the form fields: order_no and the member
			// session id held by the application object.
			DataRequestVolley dataRequestVolley = new DataRequestVolley(
					Request.Method.POST,
					"http://203.0.113.10/ycbb/index.php/App/MemberOrder/get_order",
					getListener, getErrorListener) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> getMap = new HashMap<String, String>();
					getMap.put("order_no", ordNo);
					getMap.put("member_session_id",
							application.getMember_session_id());
					return getMap;
				}
			};
			pd = new ProgressDialog(
					CompleteUnCommentOrderDetailActivity.this);
			// A progress dialog with empty title and message is shown before queuing; getListener
			// and getErrorListener each dismiss it.
			pd = ProgressDialog
					.show(CompleteUnCommentOrderDetailActivity.this,
							"", "");
			// Volley delivers the reply to getListener or getErrorListener on the main thread,
			// which is why those callbacks can touch views directly.
			RequestQueueSingleton.getInstance(
					CompleteUnCommentOrderDetailActivity.this)
					.addToRequestQueue(dataRequestVolley);
		} else {
			Toast.makeText(
					CompleteUnCommentOrderDetailActivity.this,
					"您未连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获得数据
	 */
	Response.Listener<String> getListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Log.i("response", response);
			
			JSONObject jsonObject;
			try {
				// The body is parsed twice. JsonUtil maps the top level onto OrderDetail, and this
				// JSONObject is kept to pull out the list field, which is mapped separately into
				// service items. A missing list makes getString throw JSONException, which lands
				// in the catch below.
				jsonObject = new JSONObject(response);

				orderDetail = JsonUtil.toObject(response, OrderDetail.class);
				orderDetail.setServiceList(JsonUtil.toObjectList(
						jsonObject.getString("list"), OrderServiceItem.class));
				// Stored in the field because ImageAdapter reuses it for every picture cell; it is
				// assigned here, before the adapter is set further down.
				imageLoader = RequestQueueSingleton.getInstance(
						CompleteUnCommentOrderDetailActivity.this)
						.getImageLoader();
				// The default image shows while loading or when there is no URL; the error image
				// replaces it if the download fails.
				header.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				header.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				header.setImageUrl(orderDetail.getHeader(), imageLoader);
				tvMName.setText(orderDetail.getMerchant_name());
				tvOrderNo.setText("订单号:" + orderDetail.getOrder_no());
				tvOrderTime.setText("订单时间:" + orderDetail.getAddtime());
				tvOrderCar.setText("车型:" + orderDetail.getCart_model());
				tvReachTime.setText("预约时间:" + orderDetail.getReach_time());
				
				// 设置表格首部
				View view = getLayoutInflater().inflate(
						R.layout.order_tabrow_view, null);
				TextView tvItem = (TextView) view
						.findViewById(R.id.tv_Row_Item);
				TextView tvPrice = (TextView) view
						.findViewById(R.id.tv_Row_Price);
				Log.i("log", "tvPrice");
				TextView tvTimeLong = (TextView) view
						.findViewById(R.id.tv_Row_Time);
				Log.i("log", "tvTimeLong");
				tvItem.setText("项目");
				tvItem.setTextColor(Color.parseColor("#666666"));
				tvPrice.setText("价格(元)");
				tvPrice.setTextColor(Color.parseColor("#666666"));
				tvTimeLong.setText("服务时长");
				tvTimeLong.setTextColor(Color.parseColor("#666666"));
				// The table is built in this order: this header row, a divider, one row per
				// service item, a second divider, then the total row. Each row is appended to
				// whatever the table already holds.
				tableLayout.addView(view);

				// 添加分割线
				ImageView imageView = new ImageView(
						CompleteUnCommentOrderDetailActivity.this);
				// A height of 2 is in pixels; the same params object is reused for the second
				// divider below.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 2);
				imageView.setLayoutParams(layoutParams);
				imageView.setBackgroundColor(Color.parseColor("#e2dbd0"));
				tableLayout.addView(imageView);
				
				// 添加表格内容
				for (OrderServiceItem item : orderDetail.getServiceList()) {
					View view2 = getLayoutInflater().inflate(
							R.layout.order_tabrow_view, null);
					TextView tvAddItem = (TextView) view2
							.findViewById(R.id.tv_Row_Item);
					// An item whose is_server is 0 gets a gray name and, in place of a duration, a
					// red notice in the time column. Any other value shows the item's time as text
					// from MiniteToDHM.
					if(item.getIs_server()==0){
						tvAddItem.setTextColor(Color.parseColor("#808080"));
					}
					Log.i("log", "tvAddItem");
					tvAddItem.setText(item.getName());
					TextView tvAddPrice = (TextView) view2
							.findViewById(R.id.tv_Row_Price);
					Log.i("log", "tvAddPrice");
					tvAddPrice.setText(item.getPrice());
					TextView tvAddTimeLong = (TextView) view2
							.findViewById(R.id.tv_Row_Time);
					if (item.getIs_server() == 0) {
						tvAddTimeLong.setText("没有这个服务");
						tvAddTimeLong
								.setTextColor(Color.parseColor("#fd1122"));
					} else {
						Log.i("log", "tvAddTimeLong");
						MiniteToDHM dhm = new MiniteToDHM();
						dhm.getInstance(item.getTime());
						tvAddTimeLong.setText(dhm.getDHM());
					}
					tableLayout.addView(view2);
				}
				// 添加分割线
				ImageView imageViewTwo = new ImageView(
						CompleteUnCommentOrderDetailActivity.this);
				imageViewTwo.setLayoutParams(layoutParams);
				imageViewTwo.setBackgroundColor(Color.parseColor("#e2dbd0"));
				tableLayout.addView(imageViewTwo);
				// 添加总计表格
				View totalRow = getLayoutInflater().inflate(
						R.layout.order_tabrow_view, null);
				TextView tvTotal = (TextView) totalRow
						.findViewById(R.id.tv_Row_Item);
				Log.i("log", "totalRow");
				TextView tvTPrice = (TextView) totalRow
						.findViewById(R.id.tv_Row_Price);
				Log.i("log", "tvTPrice");
				TextView tvTTime = (TextView) totalRow
						.findViewById(R.id.tv_Row_Time);
				Log.i("log", "tvTTime");
				tvTotal.setText("总计");
				tvTotal.setTextColor(Color.parseColor("#666666"));
				// Total price and total time come from the order's own total fields, not from
				// summing the rows above.
				tvTPrice.setText(orderDetail.getTotal_price());
				tvTPrice.setTextColor(Color.parseColor("#fe9d3c"));
				MiniteToDHM dhm = new MiniteToDHM();
				dhm.getInstance(orderDetail.getTotal_time());
				tvTTime.setText(dhm.getDHM());
				tvTTime.setTextColor(Color.parseColor("#666666"));
				Log.i("log", "Row.addView");
				tableLayout.addView(totalRow);
				Log.i("log", "Layout.addView");
				
				tvUserNote.setText(orderDetail.getMember_remark());
				tvMerchantNote.setText(orderDetail.getMerchant_remark());
				
				orderDetail.setPics(PicsList.hdUrls(orderDetail.getPics())); // the order's pictures come as [{hs, hd, hb}]
				// Only a non-empty picture string fills the grid. It is split on commas, so "a,b"
				// yields two cells. With an empty string, pictures stays null and no adapter is
				// set.
				if(!"".equals(orderDetail.getPics())){
					pictures= orderDetail.getPics().split(",");
					gridView.setAdapter(new ImageAdapter());
					// Called after setAdapter, so the helper sees the grid with its picture cells
					// in place.
					ExpendableGridViewUtil.setGridViewHeightBasedOnChildren(gridView, 100);
				}
				
			} catch (JSONException e) {
				// A parse failure leaves any views filled so far as they are and shows a
				// load-failure toast; the dismiss below runs on both paths.
				e.printStackTrace();
				Toast.makeText(
						CompleteUnCommentOrderDetailActivity.this,
						"数据加载失败", Toast.LENGTH_SHORT).show();
			}
			pd.dismiss();
		}
	};

	/**
	 * Network or server failures show Volley's message and close the progress dialog; the views
	 * keep whatever they held.
	 */
	Response.ErrorListener getErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(
					CompleteUnCommentOrderDetailActivity.this,
					error.getMessage(), Toast.LENGTH_SHORT).show();
			pd.dismiss();
		}
	};
	// 删除订单
	Response.Listener<String> deleteListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// Any reply that reaches this listener closes the progress dialog and shows the
			// success toast; the body is only logged, and the screen stays open.
			pdCancel.dismiss();
			Log.i("response", response);
			Toast.makeText(
					CompleteUnCommentOrderDetailActivity.this,
					"订单删除成功", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Failure path of the delete request: it closes the same progress dialog and shows Volley's
	 * message.
	 */
	Response.ErrorListener deleteErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pdCancel.dismiss();
			Toast.makeText(
					CompleteUnCommentOrderDetailActivity.this,
					error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Nothing is sent until the user confirms; the null negative listener just lets the dialog
	 * close.
	 */
	private void deleteOrder() {// 弹出删除订单对话框
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				CompleteUnCommentOrderDetailActivity.this);
		alertDialog.setTitle("你确定删除订单吗?");
		alertDialog.setMessage("删除后将无法恢复");
		alertDialog.setNegativeButton("取消", null);
		alertDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pdCancel = new ProgressDialog(
								CompleteUnCommentOrderDetailActivity.this);
						// The progress dialog is assigned before the request is queued, so both
						// delete listeners find it set when they dismiss it.
						pdCancel = ProgressDialog
								.show(CompleteUnCommentOrderDetailActivity.this,
										"", "");
						// Posts the same two parameters as the fetch, order_no and member session
						// id, to the delete endpoint.
						DataRequestVolley dataRequestVolley = new DataRequestVolley(
								Request.Method.POST,
								"http://203.0.113.10/ycbb/index.php/App/MemberOrder/delOrder",
								deleteListener, deleteErrorListener) {
							@Override
							protected Map<String, String> getParams()
									throws AuthFailureError {
								Map<String, String> getMap = new HashMap<String, String>();
								getMap.put("member_session_id",
										application.getMember_session_id());
								getMap.put("order_no", ordNo);
								return getMap;
							}
						};
						RequestQueueSingleton.getInstance(
								CompleteUnCommentOrderDetailActivity.this)
								.addToRequestQueue(dataRequestVolley);
					}
				});
		alertDialog.show();
	}

	/**
	 * 点击拨号
	 */
	private void makeCall() {
		// A null or empty number gives the no-phone toast. Before the fetch returns, the value
		// comes from the initial empty OrderDetail.
		if (orderDetail.getTel() != null && !"".equals(orderDetail.getTel())) {
			// ACTION_DIAL opens the dialer with the number filled in rather than placing the call,
			// so no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + orderDetail.getTel()));
			startActivity(intent);
		} else {
			Toast.makeText(CompleteUnCommentOrderDetailActivity.this,
					"暂无电话", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.complete_un_comment_order_detail, menu);
		return true;
	}

	/**
	 * The settings item is consumed without any action; other items go to the superclass.
	 */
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
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			View rootView = inflater.inflate(
					R.layout.fragment_complete_un_comment_order_detail,
					container, false);
			return rootView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back_comUnComOrder:
			finish();
			break;
		case R.id.bt_comUnComDetail_delete:
			deleteOrder();
			break;
		// The rating screen receives the order number under EvaluateActivity.EVALUATE_DATA.
		case R.id.bt_comUnComOrderConfirm:
			Intent intent2=new Intent(CompleteUnCommentOrderDetailActivity.this, EvaluateActivity.class);
			intent2.putExtra(EvaluateActivity.EVALUATE_DATA, ordNo);
			startActivity(intent2);
			break;
		case R.id.bt_comUnComOrder_chat:
			// Chat opens with no extras, so it gets no order or merchant from this screen.
			Intent intent=new Intent(CompleteUnCommentOrderDetailActivity.this, ChatActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_comUnComOrder_phone:
			makeCall();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Backs the picture grid with the pictures array. It is attached only after pictures and
	 * imageLoader are both set in getListener.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pictures.length;
		}

		@Override
		public Object getItem(int position) {
			return pictures[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view_image = convertView;
			NetworkImageView image;
			// A fresh cell inflates the layout but returns the NetworkImageView inside it rather
			// than the inflated root. A recycled convertView is therefore that image view, which
			// is what the cast in the else branch expects.
			if (null == view_image) {
				view_image = getLayoutInflater().inflate(R.layout.order_image_layout, null);
				image = (NetworkImageView) view_image.findViewById(R.id.niv_order_image);
			} else {
				image = (NetworkImageView) view_image;
			}
			image.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			image.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			// Every call binds the URL for this position, so a recycled cell swaps its old picture
			// for the current one.
			image.setImageUrl(pictures[position], imageLoader);
			return image;
		}

	}

}
