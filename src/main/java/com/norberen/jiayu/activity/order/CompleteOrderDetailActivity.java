/*
 * Shows one completed order and lets the user act on it. onCreate reads the order number from the
 * "ordNo" extra, binds the views and posts a fetch request. orderListener parses the JSON reply
 * into orderDetail and fills the views: the header image, the text fields, a table of service
 * items with a header row, separators and a total row, image grids for the order-remark and
 * member-comment pictures, and the ratings and replies. onClick sends the four buttons to finish,
 * to deletion (a confirm dialog, then a POST), to ChatActivity or to the dialer. Chat and call
 * read orderDetail, so before a reply arrives they see the empty default object.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.norberen.jiayu.activity.data_model.CompCommentOrderDetail;
import com.norberen.jiayu.activity.data_model.OrderMemberComment;
import com.norberen.jiayu.activity.data_model.OrderMerchantComment;
import com.norberen.jiayu.activity.data_model.OrderServiceItem;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;
import com.norberen.jiayu.merchant.staticdata.MiniteToDHM;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick can dispatch all four buttons by view id.
 */
public class CompleteOrderDetailActivity extends ActionBarActivity implements
		View.OnClickListener {

	Button btBack, btChat, btPhone,btDeleteorder;
	TextView tvMName, tvOrderNo, tvOrderTime, tvCar, tvReserTime, tvUseNote,
			tvMerNote, tvUseComment, tvMerCom;
	RatingBar rbAltitude, rbQantity, rbEnvirenment;
	TableLayout tlComItem, tlItem,tlNoteItem;

	NetworkImageView header;
	ImageLoader imageLoader;

	// 用户信息
	MyApplication application;
	/**
	 * 订单号
	 */
	String orderNo = "";
	/**
	 * 已完成订单详情数据对象
	 */
	CompCommentOrderDetail orderDetail = new CompCommentOrderDetail();
	/**
	 * 加载进度
	 */
	ProgressDialog pd, pdDelete;

	/**
	 * 图片
	 */
		//订单备注的图片列表类
	List<PicsList> picsLists = new ArrayList<PicsList>();
	//服务评论
	List<PicsList> imgLists = new ArrayList<PicsList>(); 
	/**
	 * Holds the remark pictures' hd URLs joined with commas. It is a field because the tap
	 * callback later rebuilds the preview list from the same string.
	 */
	String img;		   // 订单备注的图片连接
	/**
	 * Holds the comment pictures' URLs, joined the same way as img, for the comment tap callback.
	 */
	String picr;   		// 评论图片的连接
		
	int cutten = 0;
	/**
	 * Index of the last tapped remark picture. It is passed to the preview screen as the selected
	 * position.
	 */
	int picid=0;
	/**
	 * Index of the last tapped comment picture, used the same way as picid.
	 */
	int comPicid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_order_detail);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		// 数据对象
		application = (MyApplication) getApplication();
		imageLoader = RequestQueueSingleton.getInstance(this).getImageLoader();

		// The same order number is sent as order_no by both the fetch request and the delete
		// request.
		orderNo = getIntent().getStringExtra("ordNo");

		// Views are bound before the request is queued, so the response listener finds every
		// widget field already set.
		initView();
		getOrderDetail();

		// The fragment is added only on first creation. On recreation the fragment manager
		// restores it, and adding it again would duplicate it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	private void initView() {
		btBack = (Button) findViewById(R.id.bt_back_comComentOrder); // 返回
		btChat = (Button) findViewById(R.id.bt_comComentOrder_chat); // 聊天
		btPhone = (Button) findViewById(R.id.bt_comComentOrder_phone); // 电话
		btDeleteorder = (Button) findViewById(R.id.bt_comComentDetail_delete);	//删除订单
		btDeleteorder.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btChat.setOnClickListener(this);
		btPhone.setOnClickListener(this);

		tvMName = (TextView) findViewById(R.id.tv_comComentOrder_Name); // 商户名称
		tvOrderNo = (TextView) findViewById(R.id.tv_comComentOrder_No); // 订单号
		tvOrderTime = (TextView) findViewById(R.id.tv_comComentOrder_Time); // 订单时间
		tvCar = (TextView) findViewById(R.id.tv_comComentOrder_Car); // 车型
		tvReserTime = (TextView) findViewById(R.id.tv_comComentOrder_reservationTime); // 预约时间
		tvUseNote = (TextView) findViewById(R.id.tv_comComentOrder_memNote); // 用户的备注
		tvMerNote = (TextView) findViewById(R.id.tv_comComentOrder_mer_note); // 商户备注
		tvMerCom = (TextView) findViewById(R.id.tv_comComentOrder_MerCom); // 商户回复

		rbAltitude = (RatingBar) findViewById(R.id.rb_comCommentOrder_Altitude);
		rbQantity = (RatingBar) findViewById(R.id.rb_comCommentOrder_quantity);
		rbEnvirenment = (RatingBar) findViewById(R.id.rb_comCommentOrder_envirenm);
		tlComItem = (TableLayout) findViewById(R.id.tl_COmmImage_table); // 评论图片列表
		tlNoteItem = (TableLayout)findViewById(R.id.tl_noteImage_table); // 备注图片列表
		tlItem = (TableLayout)findViewById(R.id.tl_comComentOrder_itemList);
		tvUseComment = (TextView) findViewById(R.id.tv_comComent_useContent); // 客户评论

		header = (NetworkImageView) findViewById(R.id.niv_comComentOrder_header);
	}

	/*////////////////////////////////网络请求///////////////////////////////////*/

	/**
	 * 获取订单详情
	 */
	private void getOrderDetail() {

		pd = new ProgressDialog(CompleteOrderDetailActivity.this);
		pd = ProgressDialog.show(CompleteOrderDetailActivity.this, "", "");
		// Back can dismiss the dialog, but that does not remove the queued request, so the
		// listener still runs and fills the views.
		pd.setCancelable(true);
		DataRequestVolley dataRequestVolley = new DataRequestVolley(
				Request.Method.POST, "http://203.0.113.10/ycbb/index.php/App/MemberOrder/get_order", orderListener,
				ordeErrorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("member_session_id",
						application.getMember_session_id());
				map.put("order_no", orderNo);
				return map;
			}
		};

		RequestQueueSingleton.getInstance(CompleteOrderDetailActivity.this)
				.addToRequestQueue(dataRequestVolley);
	}

	/**
	 * Volley delivers the reply here. The whole body is mapped to CompCommentOrderDetail, then
	 * "list" is mapped on its own into service items. A JSONException from any getString, such as
	 * a missing key, skips every later step and shows the parse-failure toast, so views may be
	 * left partly filled.
	 */
	Response.Listener<String> orderListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			pd.dismiss();
			Log.i("response", response);
			try {
				JSONObject object = new JSONObject(response);
				orderDetail = JsonUtil.toObject(
						response, CompCommentOrderDetail.class);
				orderDetail.setItemList(JsonUtil.toObjectList(
						object.getString("list"), OrderServiceItem.class));
				// 商家评论信息

				if (!"".equals(object.getString("merchant_comment_info")))
					orderDetail.setMerchantComment(JsonUtil
							.toObject(object.getString("merchant_comment_info"),
									OrderMerchantComment.class));
				if (!"".equals(object.getString("member_comment_info"))) {
					// 客户评论如果有则显示
					orderDetail.setMemberComment(JsonUtil
							.toObject(object.getString("member_comment_info"),
									OrderMemberComment.class));
				}

				ImageLoader imageLoader = RequestQueueSingleton.getInstance(
						CompleteOrderDetailActivity.this).getImageLoader();
				// The default image shows while the header URL loads, and the error image replaces
				// it if the load fails.
				header.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				header.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				header.setImageUrl(orderDetail.getHeader(), imageLoader);

				tvMName.setText(orderDetail.getMerchant_name()); // 商户名称
				tvOrderNo.setText("订单号:" + orderDetail.getOrder_no()); // 订单号
				tvOrderTime.setText("订单时间:" + orderDetail.getAddtime()); // 订单时间
				tvCar.setText("车型:" + orderDetail.getCart_model()); // 车型
				tvReserTime
						.setText("预约时间:" + orderDetail.getReach_time()); // 预约时间
				tvUseNote.setText(orderDetail.getMember_remark()); // 用户的备注
				tvMerNote.setText(orderDetail.getMerchant_remark()); // 商户备注

				// The first row is a header row built from the same layout as the item rows, so
				// the three columns line up.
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
				tlItem.addView(view);

				// 分割线
				ImageView imageViewTwo = new ImageView(
						CompleteOrderDetailActivity.this);
				// Full-width separator two pixels high. The same layoutParams object is reused for
				// the second separator below the items.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 2);
				imageViewTwo.setLayoutParams(layoutParams);
				imageViewTwo.setBackgroundColor(Color.parseColor("#e2dbd0"));
				tlItem.addView(imageViewTwo);

				// For each item, the row is greyed and the time column shows a "no such service"
				// note when is_server is 0 or price is "-1". The price column stays blank when
				// price is null or "-1". For example, is_server 1 and price "30" with time "90"
				// shows 30 and the converted duration.
				for (OrderServiceItem item : orderDetail.getItemList()) {
					view = getLayoutInflater().inflate(
							R.layout.order_tabrow_view, null);
					TextView tvAddItem = (TextView) view
							.findViewById(R.id.tv_Row_Item);
					
					if(item.getIs_server()==0||"-1".equals(item.getPrice()))
					{

						tvAddItem.setTextColor(Color.parseColor("#808080"));
					}					
					Log.i("log", "tvAddItem");
					tvAddItem.setText(item.getName());
					TextView tvAddPrice = (TextView) view
							.findViewById(R.id.tv_Row_Price);
					Log.i("log", "tvAddPrice");
					//价格为空或为-1时不显示
					if( item.getPrice() != null&&!"-1".equals(item.getPrice()))
								tvAddPrice.setText(item.getPrice());
					TextView tvAddTimeLong = (TextView) view
							.findViewById(R.id.tv_Row_Time);
					
					//没有此服务或价格为-1时提示没有这个服务
					if(item.getIs_server() == 0||"-1".equals(item.getPrice()))
					{
						tvAddTimeLong.setText("没有这个服务");
						tvAddTimeLong.setTextColor(Color.parseColor("#fd1122"));
					}
					else
					{
						// A time that is null or "-1" leaves the duration cell empty.
						if (item.getTime() != null&&!"-1".equals(item.getTime())) {
							// "0" is written directly, without going through MiniteToDHM.
							if ("0".equals(item.getTime())) {
										tvAddTimeLong.setText("0");
									} else {
										// getInstance is called with the minute string, then
										// getDHM returns the formatted text. This file always
										// calls them in that order on a new instance.
										MiniteToDHM miniteToDHM = new MiniteToDHM();
										miniteToDHM.getInstance(item
												.getTime());
										tvAddTimeLong.setText(miniteToDHM
												.getDHM());
									}
								}
						
					}
					
					// The item rows go between the two separators, in the order the list arrived.
					tlItem.addView(view);

				}

				// 分隔线
				ImageView imageView3 = new ImageView(
						CompleteOrderDetailActivity.this);
				imageView3.setLayoutParams(layoutParams);
				imageView3.setBackgroundColor(Color.parseColor("#e2dbd0"));
				tlItem.addView(imageView3);

				// 合计
				view = getLayoutInflater().inflate(R.layout.order_tabrow_view,
						null);
				TextView totalRow = (TextView) view
						.findViewById(R.id.tv_Row_Item);
				Log.i("log", "totalRow");
				TextView tvTPrice = (TextView) view
						.findViewById(R.id.tv_Row_Price);
				Log.i("log", "tvTPrice");
				TextView tvTTime = (TextView) view.findViewById(R.id.tv_Row_Time);
				Log.i("log", "tvTTime");
				totalRow.setText("总计");
				totalRow.setTextColor(Color.parseColor("#666666"));
				// The total price is shown as the server's string. The total time goes through
				// MiniteToDHM without the "0"/"-1" checks the item rows use.
				tvTPrice.setText(orderDetail.getTotal_price());
				tvTPrice.setTextColor(Color.parseColor("#fe9d3c"));
				MiniteToDHM mintteTODHM = new MiniteToDHM();
				mintteTODHM.getInstance(orderDetail.getTotal_time());
				tvTTime.setText(mintteTODHM.getDHM());
				tvTTime.setTextColor(Color.parseColor("#666666"));

				Log.i("log", "Row.addView");
				tlItem.addView(view);


				//  订单备注图片
				picsLists = JsonUtil.toObjectList(orderDetail.getPics(), PicsList.class);
				if(picsLists.size()>0){			
				img = "";   // 订单备注图片
				// Example: hd values "a" and "b" give ",a,b". substring(1) drops the leading comma
				// to give "a,b", which splits into ["a","b"]. The size check keeps substring from
				// running on an empty string. A URL that contains a comma would split into two
				// entries.
				for (int im = 0; im < picsLists.size(); im++) {
					String image = picsLists.get(im).getHd();
					img = img + "," + image;
				}
				img = img.substring(1);
				String[] pic = img.split(",");
				// InflateImage fills tlNoteItem with one tile per URL and reports the tapped
				// tile's index through getPicId.
				InflateImageTableLayout.getInstance().InflateImage(CompleteOrderDetailActivity.this, tlNoteItem, pic, new OnGetPicIdListenner() {
					
					@Override
					public void getPicId(int picId) {
						picid =picId;
						//跳转到图片展示页
						Intent intent = new Intent(CompleteOrderDetailActivity.this,ImagePreviewActivity.class);
						Bundle bundle = new Bundle();
						// The photo list is rebuilt from the same comma string the tiles came
						// from, so the tapped index matches the photo at that position.
						bundle.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(img));
						bundle.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, picid);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
						
				}
				
				//评论图片
				if (!"".equals(object.getString("member_comment_info"))) {
				// 用户评论图片
				imgLists = JsonUtil.toObjectList(orderDetail.getMemberComment().getPics(),
						PicsList.class);
				if(imgLists.size()>0){
					String pictu = "";
					picr = "";
					for (int h = 0; h < imgLists.size(); h++) {
						String pictur = imgLists.get(h).getHd();
						pictu = pictu + "," + pictur;
					}
					// Drops the leading comma, the same way as for the remark pictures. This is
					// safe because the list has at least one entry here.
					pictu = pictu.substring(1);
					picr = pictu;
					String[] comPic = picr.split(",");
					InflateImageTableLayout.getInstance().InflateImage(CompleteOrderDetailActivity.this, tlComItem, comPic, new OnGetPicIdListenner() {
						
						@Override
						public void getPicId(int picId) {
							comPicid=picId;
							//跳转到图片展示页
							Intent intent = new Intent(CompleteOrderDetailActivity.this,ImagePreviewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(picr));
							bundle.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, comPicid);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
			
				
				// 星级
				rbAltitude.setRating(Float.valueOf(orderDetail
						.getMemberComment().getService_attitude()));
				rbQantity.setRating(Float.valueOf(orderDetail.getMemberComment()
						.getService_quality()));
				rbEnvirenment.setRating(Float.valueOf(orderDetail
						.getMemberComment().getMerchant_setting()));

				// 用户评论
				tvUseComment.setText(orderDetail.getMemberComment().getDesc());
			}
				// The merchant reply text is set only when a merchant comment was parsed.
				// Otherwise tvMerCom keeps whatever the layout gives it.
				if (!"".equals(object.getString("merchant_comment_info"))) {
				tvMerCom.setText(orderDetail.getMerchantComment().getDesc()); // 商户点评
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(CompleteOrderDetailActivity.this, "订单数据解析失败",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * On a network or server error the dialog is closed and Volley's error message is shown in a
	 * toast. No views are filled.
	 */
	Response.ErrorListener ordeErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			pd.dismiss();
			Toast.makeText(CompleteOrderDetailActivity.this,
					volleyError.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 拨打电话
	 */
	private void makeCall() {
		// The number must be non-null and non-empty. ACTION_DIAL only opens the dialer with the
		// number filled in and does not place the call.
		if (orderDetail.getTel() != null && !"".equals(orderDetail.getTel())) {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + orderDetail.getTel()));
			startActivity(intent);
		} else {
			Toast.makeText(CompleteOrderDetailActivity.this, "暂无电话",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 删除订单
	 */
	private void deleteOrder()
	{
		// Deletion starts only after the user confirms. The null negative listener just closes the
		// dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				CompleteOrderDetailActivity.this);
		alertDialog.setTitle("你确定删除订单吗?");
		alertDialog.setMessage("删除后将无法恢复");
		alertDialog.setNegativeButton("取消", null);
		alertDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// pdDelete is assigned here, before the request is queued. Both delete
						// listeners dismiss it, so they depend on this assignment.
						pdDelete = new ProgressDialog(
								CompleteOrderDetailActivity.this);
						pdDelete = ProgressDialog.show(
								CompleteOrderDetailActivity.this,
								"", "");
						// Posts to the delete endpoint with the same session id and order number
						// that the fetch used.
						DataRequestVolley dataRequestVolley = new DataRequestVolley(
								Request.Method.POST, "http://203.0.113.10/ycbb/index.php/App/MemberOrder/delOrder", deleteListener,
								deleteErrorListener) {
							@Override
							protected Map<String, String> getParams()
									throws AuthFailureError {
								Map<String, String> map = new HashMap<String, String>();
								map.put("member_session_id",application.getMember_session_id());
								map.put("order_no", orderNo);
								return map;
							}
						};

						RequestQueueSingleton.getInstance(
								CompleteOrderDetailActivity.this)
								.addToRequestQueue(dataRequestVolley);
					}
				});
		alertDialog.show();
	}
	/**
	 * Shows the success toast for any reply body without reading it, and leaves this screen open.
	 */
	Response.Listener<String> deleteListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			pdDelete.dismiss();
			Log.i("response", response);
			Toast.makeText(CompleteOrderDetailActivity.this, "订单删除成功",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Closes the delete progress dialog and shows Volley's error message in a toast.
	 */
	Response.ErrorListener deleteErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pdDelete.dismiss();
			Toast.makeText(CompleteOrderDetailActivity.this,
					error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflates the menu resource. Returning true lets the menu be shown.
		getMenuInflater().inflate(R.menu.complete_order_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything. Other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back finishes only this activity.
		case R.id.bt_back_comComentOrder:
			finish();
			break;
		case R.id.bt_comComentDetail_delete:
			deleteOrder();
			break;
		case R.id.bt_comComentOrder_chat:

			// Passes the merchant's system_user_id as "jid", along with the merchant name and
			// header URL, all taken from the last loaded orderDetail.
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("jid", orderDetail.getSystem_user_id());
			intent.putExtra("name", orderDetail.getMerchant_name());
			intent.putExtra("header",orderDetail.getHeader());
			startActivity(intent);
			break;
		case R.id.bt_comComentOrder_phone:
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

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_complete_order_detail, container, false);
			return rootView;
		}
	}
}
