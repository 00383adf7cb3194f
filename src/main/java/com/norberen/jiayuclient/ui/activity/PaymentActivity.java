/*
 * Drives checkout for one order. It either creates an order from a cart entry serialized into the
 * Intent, or loads an existing order by its number, and then shows the merchant, the line items
 * and the price with or without a coupon. Loading the order decides the coupon: a coupon already
 * stored on the order is shown directly, otherwise the available coupons are fetched and the first
 * is offered. Confirm is enabled only while the agreement box is ticked. Pressing it applies a
 * shown, ticked coupon on the server, then requests a WeChat unified order whose reply becomes a
 * signed PayReq sent to the WeChat app, and the WeChat reply comes back through EventBus as a
 * BaseResp.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.CartController;
import com.norberen.jiayuclient.controller.CouponsController;
import com.norberen.jiayuclient.controller.GoodsController;
import com.norberen.jiayuclient.controller.OrdersController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.WeiChatPayController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.CartItemModel;
import com.norberen.jiayuclient.persistence.CouponModel;
import com.norberen.jiayuclient.persistence.GoodsItemModel;
import com.norberen.jiayuclient.persistence.OrderDetail;
import com.norberen.jiayuclient.persistence.PayOrderModel;
import com.norberen.jiayuclient.persistence.SubjectCategoryModel;
import com.norberen.jiayuclient.persistence.WeiChatPayModel;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.RMBFormatUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so WeChat results reach this
 * screen while it exists; order_no, mList and coupon_id are shared between the network callbacks
 * and the UI handlers.
 */
public class PaymentActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Cart entry from the Intent, used only to create the order when no order number is passed.
	 */
	private CartItemModel mCartItemModel;
	private TextView tvMerchantName;
	private TextView tvQuoteLeft;

	private TextView tvlblCoupon;

	private TextView tvQuoteRight;
	private TextView tvPrice;
	private TextView tvchitlb;
	private TextView tvchitprice;
	private CheckBox chChit;
	private CheckBox chConfirm;
	private TextView tvConfirm;

	private IWXAPI mIWXAPI;
	/**
	 * Comes from the Intent or, after creation, from the server reply; the coupon, unified-order
	 * and cancel requests all send it.
	 */
	private String order_no;
	private OrderDetail mOrderDetail;
	/**
	 * Null until loadData succeeds; fillUi, fillChit and the price reset in onCheckedChanged read
	 * its fields.
	 */
	private PayOrderModel mPayOrderModel;
	private LinearLayout llSubject;
	private ImageView ivweixin;
	private ImageView ivchit;
	private RelativeLayout rlchit;
	/**
	 * Rebuilt by genPayReq on each payment attempt.
	 */
	PayReq req;
	private WeiChatPayModel mWeiChatPayModel;
	/**
	 * Blocks overlapping unified-order requests; set before the task starts and cleared in its
	 * onFinish whether or not it succeeded.
	 */
	private boolean threadIsRunning;
	/**
	 * Id of the first coupon of the last non-empty list shown by fillChit; useCoupon sends it.
	 */
	private String coupon_id;
	/**
	 * Coupons on offer; replaced wholesale by getAvailable, or cleared and refilled with one entry
	 * from the order or from CouponsActivity.
	 */
	private List<CouponModel> mList=new ArrayList<CouponModel>();
	
	
	/**
	 * 参数名：订单号
	 */
	public static final String ORDER_NO = "ORDER_NO";

	/**
	 * 参数名：购物车条目
	 */
	public static final String DATA_NAME = "CartItemModel";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any payment can start, so the BaseResp posted after WeChat returns
		// reaches onEventMainThread.
		EventBus.getDefault().register(PaymentActivity.this);
		getTitleBar().setTitle(R.string.payment);

		mCartItemModel = (CartItemModel) getIntent().getSerializableExtra(
				DATA_NAME);
		order_no = getIntent().getStringExtra(ORDER_NO);
		mIWXAPI = WXAPIFactory.createWXAPI(getApplicationContext(), null);
		mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");

		// No order number means the caller came from the cart: the order is created first and
		// loadData runs from its callback; otherwise the existing order is loaded directly.
		if (StringUtils.isEmpty(order_no)) {
			createOrder(mCartItemModel);
		} else {
			loadData(order_no);
		}
		// The views bound here are used by the onFinish callbacks of the tasks started above,
		// which rely on those callbacks arriving after this call.
		initialize();
		initListener();

	}

	private void initListener() {
		chChit.setOnCheckedChangeListener(this);
		chConfirm.setOnCheckedChangeListener(this);
		tvConfirm.setOnClickListener(this);
		rlchit.setOnClickListener(this);
	}

	/**
	 * Confirm starts disabled until chConfirm is ticked. Each subject gets its own inflated row
	 * appended to llSubject, and a null list adds no rows; the price string is parsed as a double,
	 * so non-numeric text throws NumberFormatException.
	 */
	private void fillUi() {
		tvMerchantName.setText(mPayOrderModel.merchant_name);
		tvConfirm.setEnabled(false);
		LayoutInflater layoutInflater = getLayoutInflater();
		if (mPayOrderModel.list != null) {
			for (SubjectCategoryModel.SubjectCategoryItemModel model : mPayOrderModel.list) {

				View v = layoutInflater.inflate(R.layout.item_subjects_payment,
						null);
				TextView subject = (TextView) v.findViewById(R.id.tvSubjectName);
				subject.setText(model.name);

				TextView price = (TextView) v.findViewById(R.id.tvPrice);
				price.setText(getString(R.string.symbol_rmb)
						+ RMBFormatUtil.getDoubleString(Double
								.parseDouble(model.price)));

				llSubject.addView(v);
			}
		}

	}

	/**
	 * The PayReq is filled from the server's unified-order reply with a fixed package value and a
	 * timestamp in seconds. sign is computed by WeiChatPayController over the filled request, so
	 * it must be set last. sendReq returning false is reported as WeChat not being installed.
	 */
	private void genPayReq() {
		req = new PayReq();
		req.appId = mWeiChatPayModel.appid;
		req.partnerId = mWeiChatPayModel.mch_id;
		req.nonceStr = mWeiChatPayModel.nonce_str;
		req.packageValue = "Sign=WXPay";
		req.prepayId = mWeiChatPayModel.prepay_id;
		req.timeStamp = String.valueOf(genTimeStamp());
		req.sign = WeiChatPayController.getInstance().genAppSign(req);
		mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");

		if (!mIWXAPI.sendReq(req)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.weichat_not_install);
		}
	}

	/**
	 * Whole seconds since the epoch, e.g. 1700000000123 ms gives 1700000000.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Joins the item server ids into a comma list, e.g. ids 12 and 15 give "12,15" once the
	 * trailing comma is deleted. A null model, or one with no items, sends no request.
	 */
	private void createOrder(final CartItemModel model) {
		if (model != null) {
			StringBuffer sb = new StringBuffer();
			for (GoodsItemModel itemModel : model.items) {
				sb.append(itemModel.server_id).append(",");
			}
			if (sb.length() > 0) {
				sb.delete(sb.length() - 1, sb.length());
				final String server_id = sb.toString();

				new BaseNetworkTask(false) {

					@Override
					protected void onFinish(JiaYuHttpResponse response, boolean success) {
						if (success) {
							DebugUtil.o(response.response);
							JsonParser parser = new JsonParser();
							JsonObject jsonObject = parser
									.parse(response.response).getAsJsonObject();
							// Only when the reply carries an order number are the ordered items
							// removed from the local cart, the cart event posted and the new order
							// loaded.
							if (jsonObject.has("order_no")) {
								order_no = jsonObject.get("order_no")
										.getAsString();
								for (GoodsItemModel itemModel : model.items) {
									CartController.getInstance().deleteCartItem(
											getApplicationContext(),
											model.merchant.merchant_id,
											itemModel.server_id);
								}
								EventBus.getDefault().post("MODE_GOODS_ITEM");
								loadData(order_no);
							}
						}

					}

					@Override
					protected JiaYuHttpResponse onWorking() {
						return GoodsController.getInstance().createdOrder(
								UserController.getInstance().getUserInfo(
										getApplicationContext()).member_session_id,
								server_id);
					}
				}.execute();
			}
		}
	}

	/**
	 * 根据订单id查询订单详情
	 */
	private void loadData(final String order_no) {

		new BaseNetworkTask(getLoadingView(), this, true) {

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				if (success) {
					DebugUtil.o(response.response);
					mPayOrderModel = PayOrderModel.fromJson(response.response);
					// An empty coupon id or "0" means no coupon is attached yet, so the usable
					// ones are fetched. Otherwise a one-entry list is built from the order's own
					// coupon id and reduce price and shown at once.
					if((StringUtils.isEmpty(mPayOrderModel.coupon_id))||mPayOrderModel.coupon_id.equals("0")){
						getAvailable(order_no);
					}else{
						CouponModel model=new CouponModel();
						model.id=mPayOrderModel.coupon_id;
						model.reduce_price=mPayOrderModel.reduce_price;
						mList.clear();
						mList.add(model);
						fillChit(mList);
					}
					fillUi();
				}
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				return OrdersController.getInstance().getPayOrder(
						UserController.getInstance().getUserInfo(
								getApplicationContext()).member_session_id,
						order_no);
			}

		}.execute();
	}

	/**
	 * Fetches coupons usable for the order, passing "1" as the last argument. The reply is parsed
	 * as a JSON array that replaces mList, and the first coupon is shown. An empty order number
	 * returns without a request.
	 */
	private void getAvailable(final String order_no) {
		if(StringUtils.isEmpty(order_no))return;
		new BaseNetworkTask(false) {
			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				DebugUtil.e(response.response+"getAvailable");
				if (success) {
					Type listType = new TypeToken<ArrayList<CouponModel>>() {}.getType();
					JsonParser parser = new JsonParser();
					JsonArray jsonArray = parser
							.parse(response.response).getAsJsonArray();
					mList = new Gson().fromJson(jsonArray, listType);
					fillChit(mList);
				}
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				return CouponsController.getInstance().getAvailableCoupons(
						UserController.getInstance().getUserInfo(
								getApplicationContext()).member_session_id,
						order_no, String.valueOf(1));
			}
		}.execute();

	}

	/**
	 * A non-empty list shows its first coupon, keeps its id and shows the price in green as the
	 * order price minus the coupon, both divided by 100. An empty or null list hides the coupon
	 * labels, leaves coupon_id unchanged and shows the full price, divided by 100.0, in red.
	 */
	private void fillChit(List<CouponModel> list) {
		if (list != null && list.size() > 0) {
			CouponModel couponModel = list.get(0);
			coupon_id = couponModel.id;
			tvQuoteLeft.setVisibility(View.VISIBLE);
			tvQuoteRight.setVisibility(View.VISIBLE);
			tvlblCoupon.setVisibility(View.VISIBLE);
			ivchit.setVisibility(View.VISIBLE);
			tvchitprice.setVisibility(View.VISIBLE);
			chChit.setVisibility(View.VISIBLE);
			tvchitprice.setText(RMBFormatUtil.getIntString(
					couponModel.reduce_price / 100, getString(R.string.symbol_rmb))
					+ getString(R.string.redeem_tickets));
			tvPrice.setTextColor(getResources().getColor(R.color.jy_dk_green));
			double last_price = mPayOrderModel.real_price / 100
					- couponModel.reduce_price / 100;
			// A result of zero or less shows 0.01 with the unit, e.g. an order of 5 and a coupon
			// of 8 after division gives last_price -3, so the text reads 0.01.
			tvPrice.setText(last_price<=0?0.01 +getString(R.string.unit_rmb):RMBFormatUtil.getDoubleString(last_price));
		} else {
			tvQuoteLeft.setVisibility(View.GONE);
			tvQuoteRight.setVisibility(View.GONE);
			tvlblCoupon.setVisibility(View.GONE);
			ivchit.setVisibility(View.GONE);
			chChit.setVisibility(View.GONE);
			tvPrice.setTextColor(getResources().getColor(R.color.jy_red));
			tvPrice.setText(RMBFormatUtil.getDoubleString(mPayOrderModel.real_price / 100.0));
			tvchitprice.setText(R.string.no_chit);
		}
	}

	// 微信支付回馈
	public void onEventMainThread(BaseResp resp) {
		// EventBus delivers each posted BaseResp here on the main thread. -2 is the user
		// cancelling and -4 is authorization denied; both call cancel() for the order's coupon. 0
		// is success, which posts the event that shows the orders screen and closes this one.
		// Other codes are ignored.
		switch (resp.errCode) {
		case -2:
			cancel();
			ToastUtil.showToast(getApplicationContext(),R.string.pay_cancel);
			break;
		case 0:
			ToastUtil.showToast(getApplicationContext(),R.string.pay_success);
			EventBus.getDefault().post("SHOW_ORDER_FRAGMENT");
			finish();

			break;
		case -4:
			cancel();
			ToastUtil.showToast(getApplicationContext(), R.string.auth_denied);
			break;
		}
	}

	/**
	 * Asks the server to cancel the coupon use for order_no; the reply is ignored.
	 */
	private void cancel() {
		new BaseNetworkTask(false) {

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {

			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				return CouponsController.getInstance().cancelCoupon(
						UserController.getInstance().getUserInfo(
								getApplicationContext()).member_session_id,
						order_no);
			}
		}.execute();
	}

	/**
	 * Requests a WeChat unified order for order_no and, on success, parses the reply and launches
	 * payment through genPayReq. A call while one is pending only shows a busy toast.
	 */
	private void unifiled(final boolean show) {
		if (threadIsRunning) {
			ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
		} else {
			threadIsRunning = true;
			new BaseNetworkTask(getLoadingView(), this, true) {

				@Override
				protected void onFinish(JiaYuHttpResponse response,
						boolean success) {
					threadIsRunning = false;
					if (success) {
						mWeiChatPayModel = WeiChatPayModel
								.fromJson(response.response);
						genPayReq();
					}
				}

				@Override
				protected JiaYuHttpResponse onWorking() {
					return WeiChatPayController.getInstance().unifiedOrder(
							UserController.getInstance().getUserInfo(
									getApplicationContext()).member_session_id,
							order_no);
				}
			}.execute();
		}
	}

	/**
	 * With no coupons it goes straight to payment. Otherwise the server must first apply coupon_id
	 * to the order, and payment starts only if that call succeeds.
	 */
	private void useCoupon() {
		if(mList==null || mList.size()==0){
			DebugUtil.e("优惠券为空！");
			unifiled(true);
			return;
		}
		new BaseNetworkTask(false) {

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				if (success) {
					DebugUtil.e("使用优惠券成功");
					unifiled(true);
				}
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				return CouponsController.getInstance().useCoupon(
						UserController.getInstance().getUserInfo(
								getApplicationContext()).member_session_id,
						order_no, coupon_id);
			}
		}.execute();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_payment;
	}

	private void initialize() {
		tvMerchantName = (TextView) findViewById(R.id.tvMerchantName);
		tvQuoteLeft = (TextView) findViewById(R.id.tvQuoteLeft);
		tvlblCoupon = (TextView) findViewById(R.id.tvlblCoupon);
		tvQuoteRight = (TextView) findViewById(R.id.tvQuoteRight);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		ivweixin = (ImageView) findViewById(R.id.iv_weixin);
		chChit = (CheckBox) findViewById(R.id.chChit);
		// Ticked before initListener attaches the listener, so this does not reach
		// onCheckedChanged.
		chChit.setChecked(true);
		tvchitlb = (TextView) findViewById(R.id.tv_chit_lb);
		tvchitprice = (TextView) findViewById(R.id.tv_chit_price);
		ivchit = (ImageView) findViewById(R.id.iv_chit);
		rlchit = (RelativeLayout) findViewById(R.id.rl_chit);
		chConfirm = (CheckBox) findViewById(R.id.chConfirm);
		tvConfirm = (TextView) findViewById(R.id.tvConfirm);
		llSubject = (LinearLayout) findViewById(R.id.llSubject);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		switch (compoundButton.getId()) {
		case R.id.chChit:
			// Unticking hides the coupon labels and shows the full price in red; ticking again
			// redraws through fillChit with the current list.
			if(!checked){
				tvQuoteLeft.setVisibility(View.GONE);
				tvQuoteRight.setVisibility(View.GONE);
				tvlblCoupon.setVisibility(View.GONE);
				tvPrice.setTextColor(getResources().getColor(R.color.jy_red));
				tvPrice.setText(RMBFormatUtil.getDoubleString(mPayOrderModel.real_price / 100.0));
			}else{
				fillChit(mList);
			}
			break;
		case R.id.chConfirm:
			if (checked) {
				tvConfirm.setEnabled(true);
			} else {
				tvConfirm.setEnabled(false);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvConfirm:
			// The coupon is applied only if its box is both ticked and visible; fillChit hides the
			// box when there is no coupon.
			if (chChit.isChecked() && chChit.getVisibility() == View.VISIBLE) {
				DebugUtil.e("使用优惠券");
				useCoupon();
			} else {
				unifiled(true);
			}

			break;
		case R.id.rl_chit:
			// Opens the coupon picker for this order; the chosen coupon comes back through
			// onActivityResult.
			Intent i = new Intent(PaymentActivity.this, CouponsActivity.class);
			i.putExtra("EVALUATE_DATA", order_no);
			startActivityForResult(i, CouponsActivity.REQUSET_FOR_AVAIABLE);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == CouponsActivity.REQUSET_FOR_AVAIABLE
				&& resultCode == RESULT_OK) {
			// The picked coupon replaces the whole list, so fillChit and useCoupon work on it. The
			// box is re-ticked so the discount is applied at confirm.
			CouponModel couponModel = (CouponModel) data
					.getSerializableExtra("CouponModel");
			mList.clear();
			mList.add(couponModel);
			DebugUtil.o("GetResultFromCouponActivity");
			chChit.setChecked(true);
			fillChit(mList);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so EventBus holds no reference to the destroyed screen.
		EventBus.getDefault().unregister(PaymentActivity.this);
	}
}
