/*
 * Shows one order's detail screen. onCreate reads the order number from the "ordNo" intent extra
 * and binds the views, then getOrderDetail posts that number with the member session id to the
 * get_order endpoint through the shared Volley queue. orderListener parses the JSON reply into
 * orderDetail and fills the header image, the text fields, a table of service items, two picture
 * grids and the rating bars. orderDetail is the state shared with the button handlers: chat, dial
 * and delete all read it, so before the reply arrives they see the empty default object. Delete
 * asks for confirmation first, then posts the same two parameters to the delOrder endpoint.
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
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayuclient.R;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.ChatActivity;
import com.norberen.jiayu.activity.data_model.CompCommentOrderDetail;
import com.norberen.jiayu.activity.data_model.OrderMemberComment;
import com.norberen.jiayu.activity.data_model.OrderMerchantComment;
import com.norberen.jiayu.activity.data_model.OrderServiceItem;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayu.activity.question_and_answer.ExpendableGridViewUtil;
import com.norberen.jiayu.merchant.staticdata.MiniteToDHM;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own four buttons through onClick, so each button's listener is set to this activity
 * in initView.
 */
public class BreakContractFailOrderActivity extends ActionBarActivity implements View.OnClickListener {

	MyApplication application;

	Button btBack, btChat, btPhone, btDeleteOrder;
	TextView tvMName, tvOrderNo, tvOrderTime, tvCar, tvReserTime, tvUseNote,
			tvMerNote, tvMerCom, tvUseComment, tvComplaint;
	RatingBar rbAltitude, rbQantity, rbEnvirenment;
	TableLayout tlItem;
	GridView gvNoteImage, gvCommentImage;
	NetworkImageView header;
	ImageLoader imageLoader;
	ProgressDialog pd, pdDelete;
	/**
	 * Holds the intent extra after onCreate, which is null when the extra is absent, and is sent
	 * as order_no by both requests.
	 */
	String orderNo = "";
	/**
	 * Starts as an empty object so the click handlers have something to read before the reply
	 * arrives. orderListener then replaces it with the parsed order.
	 */
	CompCommentOrderDetail orderDetail = new CompCommentOrderDetail();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.norberen.jiayuclient.R.layout.activity_break_contract_fail_order);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		application = (MyApplication) getApplication();
		imageLoader = RequestQueueSingleton.getInstance(this).getImageLoader();
		// The extra is read before getOrderDetail, because getParams sends whatever orderNo holds
		// when Volley builds the request.
		orderNo = getIntent().getStringExtra("ordNo");
		initView();
		// Must run after initView, since the response listener writes straight into the bound
		// views.
		getOrderDetail();
		// The fragment is added only on first creation; on recreation the fragment manager
		// restores it, and adding it again would stack a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(com.norberen.jiayuclient.R.id.container, new PlaceholderFragment()).commit();
		}
	}

	private void initView() {
		btBack = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_back_BreakContractOrder);
		btChat = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_BreakContractOrder_chat);
		btPhone = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_BreakContractOrder_phone);
		btDeleteOrder = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_BreakContract_delete);
		btDeleteOrder.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btChat.setOnClickListener(this);
		btPhone.setOnClickListener(this);

		tvMName = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_BreakContract_Name);
		tvOrderNo = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_BreakContract_No);
		tvOrderTime = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_BreakContract_Time);
		tvCar = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_BreakContract_car);
		tvReserTime = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_BreakContract_reservationTime);
		tvUseNote = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_BreakContract_memNote);
		tvMerNote = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_BreakContract_mer_note);
		tvMerCom = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_BreakContract_MerCom);
		rbAltitude = (RatingBar) findViewById(com.norberen.jiayuclient.R.id.rb_BreakContract_Altitude);
		rbQantity = (RatingBar) findViewById(com.norberen.jiayuclient.R.id.rb_BreakContract_quantity);
		rbEnvirenment = (RatingBar) findViewById(com.norberen.jiayuclient.R.id.rb_BreakContract_envirenm);
		tlItem = (TableLayout) findViewById(com.norberen.jiayuclient.R.id.tl_BreakContract_itemList);
		tvUseComment = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_BreakContract_memNote);
		tvComplaint = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_BreakContract_Complaints);
		gvNoteImage = (GridView) findViewById(com.norberen.jiayuclient.R.id.gv_BreakContract_image);
		gvCommentImage = (GridView) findViewById(com.norberen.jiayuclient.R.id.gv_BreakContract_COmmImage);
		header = (NetworkImageView) findViewById(com.norberen.jiayuclient.R.id.niv_BreakContract_header);
	}

	private void getOrderDetail() {
		pd = new ProgressDialog(this);
		// The dialog stays up until orderListener or ordeErrorListener dismisses it. Both
		// listeners use this field, so it must be assigned before the request is queued.
		pd = ProgressDialog.show(this, "", "");
		DataRequestVolley dataRequestVolley = new DataRequestVolley(
				Method.POST,
				"http://203.0.113.10/ycbb/index.php/App/MemberOrder/get_order",
				orderListener, ordeErrorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("member_session_id", application.getMember_session_id());
				map.put("order_no", orderNo);
				return map;
			}
		};
		RequestQueueSingleton.getInstance(this).addToRequestQueue(
				dataRequestVolley);
	}

	/**
	 * Volley delivers replies on the main thread, which is what lets this listener touch views
	 * directly.
	 */
	Response.Listener<String> orderListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			pd.dismiss();
			Log.i("response", response);
			try {
				JSONObject jsonObject = new JSONObject(response);

				// The whole reply is mapped onto the detail object first. The item list and both
				// comment objects are then read back as JSON text with getString and parsed into
				// their own types.
				orderDetail = JsonUtil.toObject(
						response, CompCommentOrderDetail.class);
				orderDetail.setItemList(JsonUtil
						.toObjectList(jsonObject.getString("list"),
								OrderServiceItem.class));
				// An empty string marks a missing comment. A missing key makes getString throw
				// JSONException, which ends parsing in the catch below.
				if (!"".equals(jsonObject.getString("merchant_comment_info"))) {
					orderDetail
							.setMerchantComment(JsonUtil
									.toObject(jsonObject
											.getString("merchant_comment_info"),
											OrderMerchantComment.class));
				}

				if (!"".equals(jsonObject.getString("member_comment_info"))) {
					orderDetail.setMemberComment(JsonUtil
							.toObject(
									jsonObject
											.getString("member_comment_info"),
									OrderMemberComment.class));
				}

				ImageLoader imageLoader = RequestQueueSingleton.getInstance(
						BreakContractFailOrderActivity.this).getImageLoader();

				// The default image shows while loading and the error image if the URL fails.
				// setImageUrl starts the load through the shared ImageLoader.
				header.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				header.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				header.setImageUrl(orderDetail.getHeader(), imageLoader);

				tvMName.setText(orderDetail.getMerchant_name());
				tvOrderNo.setText("订单号:" + orderDetail.getOrder_no());
				tvOrderTime.setText("订单时间:" + orderDetail.getAddtime());
				tvCar.setText("车型:" + orderDetail.getCart_model());
				tvReserTime.setText("预约时间:" + orderDetail.getReach_time());

				tvUseNote.setText(orderDetail.getMember_remark());
				tvMerNote.setText(orderDetail.getMerchant_remark());

				// The table is built in order: header row, divider, one row per item, divider,
				// then a total row, all from the same row layout.
				View totalRow = getLayoutInflater().inflate(
						com.norberen.jiayuclient.R.layout.order_tabrow_view, null);
				TextView tvItem = (TextView) totalRow
						.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Item);
				TextView tvPrice = (TextView) totalRow
						.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Price);
				Log.i("log", "tvPrice");
				TextView tvTimeLong = (TextView) totalRow
						.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Time);
				Log.i("log", "tvTimeLong");

				tvItem.setText("项目");
				tvItem.setTextColor(Color.parseColor("#666666"));
				tvPrice.setText("价格(元)");
				tvPrice.setTextColor(Color.parseColor("#666666"));
				tvTimeLong.setText("服务时长");
				tvTimeLong.setTextColor(Color.parseColor("#666666"));

				tlItem.addView(totalRow);

				ImageView iv = new ImageView(
						BreakContractFailOrderActivity.this);
				// The divider is full width and 2 pixels tall. These params are reused for the
				// second divider further down.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						2);
				iv.setLayoutParams(params);
				iv.setBackgroundColor(Color.parseColor("#e2dbd0"));

				tlItem.addView(iv);

				// An item with is_server 0 gets a muted name and a red notice in place of its
				// duration. Any other value gets its time converted by MiniteToDHM.
				for (OrderServiceItem item : orderDetail.getItemList()) {
					View Row = getLayoutInflater().inflate(
							com.norberen.jiayuclient.R.layout.order_tabrow_view, null);
					TextView tvAddItem = (TextView) Row
							.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Item);
					if (item.getIs_server() == 0) {
						tvAddItem.setTextColor(Color.parseColor("#808080"));
					}

					Log.i("log", "tvAddItem");
					tvAddItem.setText(item.getName());
					TextView tvAddPrice = (TextView) Row
							.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Price);
					Log.i("log", "tvAddPrice");
					tvAddPrice.setText(item.getPrice());
					TextView tvAddTimeLong = (TextView) Row
							.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Time);

					if (item.getIs_server() == 0) {
						tvAddTimeLong.setText("没有这个服务");
						tvAddTimeLong.setTextColor(Color.parseColor("#fd1122"));
					} else {
						Log.i("log", "tvAddTimeLong");
						// getInstance is called on the new instance for its side effect. getDHM
						// then returns the text for that time, and the same steps are repeated for
						// the order's total time.
						MiniteToDHM dhm = new MiniteToDHM();
						dhm.getInstance(item.getTime());
						tvAddTimeLong.setText(dhm.getDHM());
					}

					tlItem.addView(Row);
				}

				ImageView totalIv = new ImageView(
						BreakContractFailOrderActivity.this);
				totalIv.setLayoutParams(params);
				totalIv.setBackgroundColor(Color.parseColor("#e2dbd0"));

				tlItem.addView(totalIv);

				// A fresh row is inflated rather than reusing the header row, because a view
				// already added to tlItem cannot be added a second time.
				totalRow = getLayoutInflater().inflate(
						com.norberen.jiayuclient.R.layout.order_tabrow_view, null);
				TextView total_tvItem = (TextView) totalRow
						.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Item);
				Log.i("log", "totalRow");
				TextView total_tvPrice = (TextView) totalRow
						.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Price);
				Log.i("log", "tvTPrice");
				TextView total_tvTimeLong = (TextView) totalRow
						.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Time);
				Log.i("log", "tvTTime");

				total_tvItem.setText("总计");
				total_tvItem.setTextColor(Color.parseColor("#666666"));
				total_tvPrice.setText(orderDetail.getTotal_price());
				total_tvPrice.setTextColor(Color.parseColor("#fe9d3c"));
				MiniteToDHM dhm = new MiniteToDHM();
				dhm.getInstance(orderDetail.getTotal_time());
				total_tvTimeLong.setText(dhm.getDHM());
				total_tvTimeLong.setTextColor(Color.parseColor("#666666"));

				Log.i("log", "Row.addView");
				tlItem.addView(totalRow);

				// After the conversion the pics field is treated as a comma-separated list, so
				// "a,b" becomes two grid cells and an empty string shows no grid.
				orderDetail.setPics(PicsList.hdUrls(orderDetail.getPics())); // the order's pictures come as [{hs, hd, hb}]
				if (!"".equals(orderDetail.getPics())) {
					String[] pics = orderDetail.getPics().split(",");

					gvNoteImage.setAdapter(new ImageAdapter(pics));
					ExpendableGridViewUtil.setGridViewHeightBasedOnChildren(
							gvNoteImage, 100);
				}

				// The condition is tested on the raw JSON again, matching the check that decided
				// whether memberComment was set. This keeps getMemberComment from being read when
				// it was never assigned.
				if (!"".equals(jsonObject.getString("member_comment_info"))) {

					if (!"".equals(orderDetail.getMemberComment().getPics())) {
						String[] commPics = orderDetail.getMemberComment()
								.getPics().split(",");

						gvCommentImage
								.setAdapter(new ImageAdapter(commPics));
						ExpendableGridViewUtil
								.setGridViewHeightBasedOnChildren(
										gvCommentImage, 100);
					}

					// The three ratings come from the member comment and are parsed with
					// Float.valueOf before being shown.
					rbAltitude.setRating(Float.valueOf(orderDetail
							.getMemberComment().getService_attitude()));
					rbQantity.setRating(Float.valueOf(orderDetail
							.getMemberComment().getService_quality()));
					rbEnvirenment.setRating(Float.valueOf(orderDetail
							.getMemberComment().getMerchant_setting()));
					tvUseComment
							.setText(orderDetail.getMemberComment().getDesc());
				}

				if (!"".equals(jsonObject.getString("merchant_comment_info"))) {
					tvMerCom.setText(orderDetail.getMerchantComment()
							.getDesc());
				}

				tvComplaint.setText(orderDetail.getFail_content());
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(BreakContractFailOrderActivity.this,
						e.getMessage(), Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Called for network or HTTP failures. It only dismisses the dialog and shows Volley's
	 * message, leaving the screen with its initial empty views.
	 */
	Response.ErrorListener ordeErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(BreakContractFailOrderActivity.this,
					error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	private void makeCall() {
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in without placing
		// the call. Both null and empty numbers fall to the toast instead.
		if (orderDetail.getTel() != null && !"".equals(orderDetail.getTel())) {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + orderDetail.getTel()));
			startActivity(intent);
		} else {
			Toast.makeText(BreakContractFailOrderActivity.this, "暂无电话",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Nothing is sent until the positive button is pressed. The request itself is built inside
	 * that click handler.
	 */
	private void deleteOrder() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				BreakContractFailOrderActivity.this);
		alertDialog.setTitle("你确定删除订单吗?");
		alertDialog.setMessage("删除后将无法恢复");
		// A null listener means the negative button only closes the dialog.
		alertDialog.setNegativeButton("取消", null);
		alertDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pdDelete = new ProgressDialog(
								BreakContractFailOrderActivity.this);
						// Assigned before the request is queued, because both delete listeners
						// dismiss this field.
						pdDelete = ProgressDialog.show(
								BreakContractFailOrderActivity.this, "", "");

						DataRequestVolley dataRequestVolley = new DataRequestVolley(
								Method.POST,
								"http://203.0.113.10/ycbb/index.php/App/MemberOrder/delOrder",
								deleteListener, deleteErrorListener) {
							@Override
							protected Map<String, String> getParams()
									throws AuthFailureError {
								Map<String, String> map = new HashMap<String, String>();
								map.put("member_session_id",
										application.getMember_session_id());
								map.put("order_no", orderNo);
								return map;
							}
						};
						RequestQueueSingleton.getInstance(
								BreakContractFailOrderActivity.this)
								.addToRequestQueue(dataRequestVolley);
					}
				});
		alertDialog.show();
	}

	/**
	 * The reply body is only logged. Any successful HTTP response shows the success toast, and the
	 * activity stays open.
	 */
	Response.Listener<String> deleteListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			pdDelete.dismiss();
			Log.i("response", response);
			Toast.makeText(BreakContractFailOrderActivity.this, "订单删除成功",
					Toast.LENGTH_SHORT).show();
		}
	};

	Response.ErrorListener deleteErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pdDelete.dismiss();
			Toast.makeText(BreakContractFailOrderActivity.this,
					error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.norberen.jiayuclient.R.menu.break_contract_fail_order, menu);
		return true;
	}

	/**
	 * The settings item is consumed without any action. Other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == com.norberen.jiayuclient.R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, covering the four buttons registered in initView.
		switch (v.getId()) {
		case com.norberen.jiayuclient.R.id.bt_back_BreakContractOrder:
			this.finish();
			break;
		case com.norberen.jiayuclient.R.id.bt_BreakContractOrder_chat:
			Intent chatIntent = new Intent(this, ChatActivity.class);
			// These extras come from orderDetail. Before the order reply arrives, they are
			// whatever the empty default object returns.
			chatIntent.putExtra("jid", orderDetail.getSystem_user_id());
			chatIntent.putExtra("name", orderDetail.getMerchant_name());
			chatIntent.putExtra("header", orderDetail.getHeader());
			startActivity(chatIntent);
			break;
		case com.norberen.jiayuclient.R.id.bt_BreakContractOrder_phone:
			makeCall();
			break;
		case com.norberen.jiayuclient.R.id.bt_BreakContract_delete:
			deleteOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * Fragments need a public no-argument constructor so the framework can recreate them after
		 * a configuration change.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflates without attaching (false), because the fragment manager adds the returned
			// view to the container itself.
			View rootView = inflater.inflate(
					com.norberen.jiayuclient.R.layout.fragment_break_contract_fail_order, container,
					false);
			return rootView;
		}
	}

	/**
	 * An inner, non-static class, so it can use the activity's getLayoutInflater and its
	 * imageLoader field. Each cell shows one URL from pictures.
	 */
	public class ImageAdapter extends BaseAdapter {

		String[] pictures;

		public ImageAdapter(String[] pictures) {
			this.pictures = pictures;
		}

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
			NetworkImageView view;
			// A new cell is inflated only when no recycled view is offered. The NetworkImageView
			// inside it, not the inflated root, is what gets returned.
			if (convertView == null) {
				View rowView = getLayoutInflater().inflate(
						com.norberen.jiayuclient.R.layout.order_image_layout, null);
				view = (NetworkImageView) rowView
						.findViewById(com.norberen.jiayuclient.R.id.niv_order_image);
			} else {
				// The cast holds because getView always returns the NetworkImageView itself, so a
				// recycled convertView is that image view.
				view = (NetworkImageView) convertView;
			}
			view.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			view.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			// Setting the URL on every call makes a recycled cell load the picture for its new
			// position instead of keeping the old one.
			view.setImageUrl(pictures[position], imageLoader);

			return view;
		}

	}
}
