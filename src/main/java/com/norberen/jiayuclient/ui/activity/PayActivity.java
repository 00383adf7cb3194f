/*
 * Pays for one order whose number arrives in the EVALUATE_DATA extra; without that extra the
 * screen shows a toast and closes. Once the views are bound, it fetches the order, lists each
 * subject with its price, and shows either the coupon already on the order or the first available
 * coupon, together with the discounted price. The confirm button stays disabled until chConfirm is
 * ticked. With WeChat chosen, confirm optionally applies the coupon, asks the server for a unified
 * order and sends a PayReq to the WeChat app; otherwise it posts the chosen pay_type to the order
 * payment call. The WeChat result arrives as a BaseResp event on the main thread, and the fields
 * list, coupon_id and threadIsRunning carry state between these steps.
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
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.CouponsController;
import com.norberen.jiayuclient.controller.OrdersController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.WeiChatPayController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.CouponModel;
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

public class PayActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Sent with every server request and forwarded to CouponsActivity and EvaluateActivity under
     * the same EVALUATE_DATA key.
     */
    private String order_no;

    private TextView tvMerchantName;
    private LinearLayout llSubject;
    private TextView tvQuoteLeft;
    private TextView tvlblCoupon;
    private TextView tvQuoteRight;
    private TextView tvPrice;
    private CheckBox chWeiChat;
    private CheckBox chVisa;
    private CheckBox chVip;
    private CheckBox chWaitForConfirm;
    private TextView tvConfirm;


    private ImageView ivweixin;
    private ImageView ivcash;
    private CheckBox checkCash;

    private ImageView ivpaymentvisa;

    private ImageView ivpaymentvip;

    private TextView tvchitlb;
    private CheckBox chChit;
    private ImageView ivchit;
    private TextView tvchitprice;

    private RelativeLayout rlCash;
    private RelativeLayout rlVisa;
    private RelativeLayout rlchit;
    private RelativeLayout rlVip;

    /**
     * Set by loadData's success callback. fillUi, fillChit and the chChit untick branch all read
     * real_price from it.
     */
    private PayOrderModel mPayOrderModel;
    /**
     * Filled from the unified-order response and read only by genPayReq.
     */
    private WeiChatPayModel mWeiChatPayModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy bounds the period in which
        // onEventMainThread receives BaseResp events.
        EventBus.getDefault().register(this);

        getTitleBar().setTitle(R.string.title_pay);
        list = new ArrayList<>();
        mIWXAPI = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
        order_no = getIntent().getStringExtra("EVALUATE_DATA");
        DebugUtil.e(order_no);
        // An empty order number finishes the screen before initialize and initListener run, so no
        // view is bound and no request is sent.
        if (StringUtils.isEmpty(order_no)) {
            ToastUtil.showToast(getApplicationContext(), R.string.parrams_invalid);
            finish();
        } else {
            initialize();
            initListener();
        }
    }

    private void initListener() {
        // The pay-method boxes use click listeners, so only user taps run clearCheckState. chChit
        // and chConfirm use check listeners, so setChecked calls made in code also reach
        // onCheckedChanged.
        checkCash.setOnClickListener(this);
        chVisa.setOnClickListener(this);
        chVip.setOnClickListener(this);
        chWeiChat.setOnClickListener(this);
        chChit.setOnCheckedChangeListener(this);
        chWaitForConfirm.setOnCheckedChangeListener(this);
        tvConfirm.setOnClickListener(this);
        rlchit.setOnClickListener(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.ac_payment;
    }

    private void loadData(boolean showloading) {
        if (!StringUtils.isEmpty(order_no)) {
            new BaseNetworkTask(getLoadingView(), this, true) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        // The order must load before the coupon step, because fillChit computes
                        // the discounted price from mPayOrderModel.real_price.
                        mPayOrderModel = PayOrderModel.fromJson(response.response);
                        fillUi();
                        // An empty coupon_id or "0" means the order has no coupon, so available
                        // coupons are fetched. Otherwise a one-item list is built from the order's
                        // own coupon id and reduce_price.
                        if (!StringUtils.isEmpty(mPayOrderModel.coupon_id) && (!mPayOrderModel.coupon_id.equals("0"))) {
                            CouponModel model = new CouponModel();
                            model.id = mPayOrderModel.coupon_id;
                            model.reduce_price = mPayOrderModel.reduce_price;
                            // list is cleared in place so that the attached coupon becomes its
                            // only entry.
                            list.clear();
                            list.add(model);
                            fillChit(list);
                        } else {
                            getAvailableCoupon();
                        }
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return OrdersController.getInstance().getPayOrder(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, order_no);
                }
            }.execute();
        }
    }

    private void fillUi() {
        tvMerchantName.setText(mPayOrderModel.merchant_name);
        // Confirm is disabled on each fill. Only ticking chConfirm enables it again.
        tvConfirm.setEnabled(false);
        LayoutInflater inflater = getLayoutInflater();
        if (mPayOrderModel.list != null) {
            for (SubjectCategoryModel.SubjectCategoryItemModel model : mPayOrderModel.list) {
                View v = inflater.inflate(R.layout.item_subjects_payment, null);
                TextView subject = (TextView) v.findViewById(R.id.tvSubjectName);

                subject.setText(model.name);
                TextView price = (TextView) v.findViewById(R.id.tvPrice);
                // model.price is parsed as a double, formatted, and prefixed with the currency
                // symbol. A non-numeric price throws NumberFormatException here.
                price.setText(getString(R.string.symbol_rmb) + RMBFormatUtil.getDoubleString(Double.parseDouble(model.price)));
                // Rows are appended and never cleared, so each call adds a full set. loadData is
                // only called once, from initialize.
                llSubject.addView(v);
            }
        }
    }

    private void getAvailableCoupon() {
        // This call uses no loading view. The fetched list feeds fillChit and, through coupon_id,
        // useCoupon.
        new BaseNetworkTask(false) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    Type listType = new TypeToken<ArrayList<CouponModel>>() {
                    }.getType();
                    JsonParser jsonparser = new JsonParser();
                    // The body must be a JSON array. Gson maps it to an ArrayList<CouponModel>
                    // that replaces the list reference, and an empty array leads fillChit into its
                    // no-coupon branch.
                    JsonArray jsonArray = jsonparser.parse(response.response).getAsJsonArray();
                    list = new Gson().fromJson(jsonArray, listType);
                    fillChit(list);
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return CouponsController.getInstance().getAvailableCoupons(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, order_no, String.valueOf(1));
            }
        }.execute();
    }

    private List<CouponModel> list;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.chChit:
                // Unticking hides the coupon labels and shows the full price in red. Ticking again
                // reruns fillChit on the current list, which restores the discounted price.
                if (!isChecked) {
                    tvQuoteLeft.setVisibility(View.GONE);
                    tvQuoteRight.setVisibility(View.GONE);
                    tvlblCoupon.setVisibility(View.GONE);
                    tvPrice.setTextColor(getResources().getColor(R.color.jy_red));
                    // real_price is divided by 100 before formatting; for example, 12345 becomes
                    // 123.45.
                    tvPrice.setText(RMBFormatUtil.getDoubleString(mPayOrderModel.real_price / 100.0));
                } else {
                    fillChit(list);
                }
                break;
            case R.id.chConfirm:
                // Confirm is enabled exactly while this box is ticked.
                if (isChecked) {
                    tvConfirm.setEnabled(true);
                } else {
                    tvConfirm.setEnabled(false);
                }
                break;
            default:
                break;
        }

    }

    private IWXAPI mIWXAPI;
    private String pay_type;

    /**
     * Only the first coupon counts. Its id is stored in coupon_id for useCoupon.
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
            tvchitprice.setText(RMBFormatUtil.getIntString(couponModel.reduce_price / 100.0, getString(R.string.symbol_rmb)) + getString(R.string.redeem_tickets));
            tvPrice.setTextColor(getResources().getColor(R.color.jy_dk_green));
            // Example: a real_price of 5000 and a reduce_price of 2000 give 50.0 - 20.0 = 30.0.
            // With 1000 and 1500 the result is -5.0, which is not above zero, so the text becomes
            // "0.01" followed by the unit string.
            double last_price = mPayOrderModel.real_price / 100.0 - couponModel.reduce_price / 100.0;
            tvPrice.setText(last_price <= 0 ? 0.01 + getString(R.string.unit_rmb) : RMBFormatUtil.getDoubleString(last_price));
        } else {
            // In the no-coupon branch tvchitprice stays visible and shows the no_chit text, while
            // the coupon checkbox and labels are hidden.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkCash:
                // Each of these boxes stores its own code in pay_type. Tapping chWeiChat leaves
                // pay_type unchanged, but the confirm branch checks chWeiChat first.
                pay_type = "2";
                clearCheckState(v);
                break;
            case R.id.chVisa:
                pay_type = "3";
                clearCheckState(v);
                break;
            case R.id.chVip:
                pay_type = "4";
                clearCheckState(v);
                break;
            case R.id.chWeiChat:
                clearCheckState(v);
                break;
            case R.id.rl_chit:
                Intent i = new Intent(this, CouponsActivity.class);
                i.putExtra("EVALUATE_DATA", order_no);
                // The chosen coupon comes back in onActivityResult.
                startActivityForResult(i, CouponsActivity.REQUSET_FOR_AVAIABLE);
                break;
            case R.id.tvConfirm:
                // WeChat applies the coupon, when it is ticked, and then requests a unified order.
                // Otherwise payOrder runs, which does nothing until a pay type has been chosen.
                if (chWeiChat.isChecked() && chChit.isChecked()) {
                    // A failed useCoupon call leaves the user on this screen, and no unified order
                    // is requested.
                    useCoupon();
                } else if (chWeiChat.isChecked()) {
                    unifiled(true);
                } else {
                    payOrder();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CouponsActivity.REQUSET_FOR_AVAIABLE && resultCode == RESULT_OK) {
            // A RESULT_OK reply must carry a Serializable CouponModel under the "CouponModel"
            // extra.
            CouponModel couponModel = (CouponModel) data.getSerializableExtra("CouponModel");
            list.clear();
            list.add(couponModel);
            DebugUtil.o("GetResultFromCouponActivity");
            // If the box was unticked, setChecked(true) fires onCheckedChanged, which also runs
            // fillChit. The explicit call that follows covers the case where the box was already
            // ticked.
            chChit.setChecked(true);
            fillChit(list);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    PayReq req;

    private long genTimeStamp() {
        // Seconds since the epoch; for example, 1700000000123 ms becomes 1700000000.
        return System.currentTimeMillis() / 1000;
    }

    private String coupon_id;

    /**
     * Copies the unified-order fields into a PayReq with a fixed packageValue. The sign is
     * computed over the already filled request, so it must be set after every other field.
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
        boolean b = mIWXAPI.sendReq(req);
        // sendReq returning false is reported with the weichat_not_install message.
        if (!b) {
            ToastUtil.showToast(getApplicationContext(), R.string.weichat_not_install);
        }
    }

    /**
     * Makes the four pay boxes behave like a radio group: all are cleared, then the tapped one is
     * ticked. WeChat also ticks the coupon and shows its row. Every other method unticks the
     * coupon, and through onCheckedChanged that resets the price to full.
     */
    private void clearCheckState(View v) {
        chWeiChat.setChecked(false);
        chVip.setChecked(false);
        chVisa.setChecked(false);
        checkCash.setChecked(false);
        CheckBox checkBox = (CheckBox) v;
        checkBox.setChecked(true);
        if (v.getId() == R.id.chWeiChat) {
            chChit.setChecked(true);
            rlchit.setVisibility(View.VISIBLE);
            tvchitlb.setVisibility(View.VISIBLE);
        } else {
            chChit.setChecked(false);
            rlchit.setVisibility(View.GONE);
            tvchitlb.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(BaseResp resp) {
        // A denied or cancelled payment releases the coupon through cancel() and shows a toast.
        // ERR_OK moves on to EvaluateActivity and closes this screen. The remaining codes are
        // ignored.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                cancel();
                ToastUtil.showToast(getApplicationContext(), R.string.auth_denied);
                break;
            case BaseResp.ErrCode.ERR_COMM:
                break;
            case BaseResp.ErrCode.ERR_OK:
                Intent intent = new Intent(this, EvaluateActivity.class);
                intent.putExtra("EVALUATE_DATA", order_no);
                startActivity(intent);
                finish();
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                cancel();
                ToastUtil.showToast(getApplicationContext(), R.string.pay_cancel);
                break;
            default:
                break;
        }
    }

    private void useCoupon() {
        // With no coupon, this goes straight to the unified order. Otherwise the unified order is
        // requested only after useCoupon succeeds.
        if (list == null || list.size() == 0) {
            unifiled(true);
        } else {
            new BaseNetworkTask(false) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        unifiled(true);
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return CouponsController.getInstance().useCoupon(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, order_no, coupon_id);
                }
            }.execute();
        }
    }

    /**
     * Asks the server to cancel the order's coupon. The response is ignored, whether or not the
     * call succeeds.
     */
    private void cancel() {
        new BaseNetworkTask(false) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {

            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return CouponsController.getInstance().cancelCoupon(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, order_no);
            }
        }.execute();
    }


    /**
     * Prevents unifiled and payOrder from overlapping. It is set before a task executes and
     * cleared at the start of onFinish, whatever the outcome.
     */
    private boolean threadIsRunning;

    private void unifiled(boolean showloading) {
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
        } else {
            threadIsRunning = true;
            new BaseNetworkTask(getLoadingView(), this, true) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    threadIsRunning = false;
                    if (success) {
                        mWeiChatPayModel = WeiChatPayModel.fromJson(response.response);
                        genPayReq();
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    // The server builds the WeChat order from the session and order number alone.
                    // The coupon has already been applied by useCoupon when one was chosen.
                    return WeiChatPayController.getInstance().unifiedOrder(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, order_no);

                }
            }.execute();
        }
    }

    private void payOrder() {
        // This does nothing until a non-WeChat method has been tapped, because only those taps set
        // pay_type.
        if (!StringUtils.isEmpty(pay_type)) {
            if (threadIsRunning) {
                ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
            } else {
                threadIsRunning = true;
                new BaseNetworkTask(getLoadingView(), this, true) {
                    @Override
                    protected void onFinish(JiaYuHttpResponse response, boolean success) {
                        threadIsRunning = false;
                        if (success) {
                            // On success, Integer 0 is posted on EventBus before the screen
                            // closes.
                            EventBus.getDefault().post(0);
                            finish();
                        }
                    }

                    @Override
                    protected JiaYuHttpResponse onWorking() {
                        return OrdersController.getInstance().payOrder(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, order_no, pay_type);
                    }
                }.execute();
            }
        }
    }

    private void initialize() {
        tvMerchantName = (TextView) findViewById(R.id.tvMerchantName);
        llSubject = (LinearLayout) findViewById(R.id.llSubject);
        tvQuoteLeft = (TextView) findViewById(R.id.tvQuoteLeft);
        tvlblCoupon = (TextView) findViewById(R.id.tvlblCoupon);
        tvQuoteRight = (TextView) findViewById(R.id.tvQuoteRight);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        ivweixin = (ImageView) findViewById(R.id.iv_weixin);
        chWeiChat = (CheckBox) findViewById(R.id.chWeiChat);
        // WeChat starts selected, and chChit is ticked further down. Both happen before
        // initListener attaches the listeners, so neither fires onCheckedChanged.
        chWeiChat.setChecked(true);
        chWeiChat.setVisibility(View.VISIBLE);

        ivcash = (ImageView) findViewById(R.id.iv_cash);
        checkCash = (CheckBox) findViewById(R.id.checkCash);
        rlCash = (RelativeLayout) findViewById(R.id.rlCash);
        rlCash.setVisibility(View.VISIBLE);
        ivpaymentvisa = (ImageView) findViewById(R.id.iv_payment_visa);
        chVisa = (CheckBox) findViewById(R.id.chVisa);
        rlVisa = (RelativeLayout) findViewById(R.id.rlVisa);
        rlVisa.setVisibility(View.VISIBLE);
        ivpaymentvip = (ImageView) findViewById(R.id.iv_payment_vip);
        chVip = (CheckBox) findViewById(R.id.chVip);
        rlVip = (RelativeLayout) findViewById(R.id.rlVip);
        rlVip.setVisibility(View.VISIBLE);
        tvchitlb = (TextView) findViewById(R.id.tv_chit_lb);
        chChit = (CheckBox) findViewById(R.id.chChit);
        ivchit = (ImageView) findViewById(R.id.iv_chit);
        tvchitprice = (TextView) findViewById(R.id.tv_chit_price);
        rlchit = (RelativeLayout) findViewById(R.id.rl_chit);
        chWaitForConfirm = (CheckBox) findViewById(R.id.chConfirm);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        chChit.setChecked(true);
        // The order is loaded only after every view is bound, because the callbacks write into all
        // of them.
        loadData(true);
    }
}
