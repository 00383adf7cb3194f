/*
 * Shows one order that is waiting for payment. The order number comes from the launching intent,
 * the details are fetched once, and each section of the layout is filled or hidden. Section by
 * section, the screen shows the merchant, subjects, total, gifts, remarks, voice note and photos.
 * Clicks go through a single onClick that does nothing until the details have arrived. The title
 * bar offers cancelling the order, and from there the user can pay, chat, dial or start Baidu
 * navigation. The activity is registered with EventBus from onCreate to onDestroy and closes
 * itself when a BaseResp event arrives with ERR_OK.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.ChatController;
import com.norberen.jiayuclient.controller.OrdersController;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.VoiceController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.ChatTargetModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.OrderDetail;
import com.norberen.jiayuclient.persistence.PictureItemModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.persistence.SubjectCategoryModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.dialog.CommonPopupDialog;
import com.norberen.jiayuclient.utils.CircleTransform;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.DeviceUtil;
import com.norberen.jiayuclient.utils.RMBFormatUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.TimeFormatUtils;
import com.norberen.jiayuclient.utils.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up once in initialize and then filled by the init methods that run after the
 * order details load.
 */
public class AwaitPayOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key that onCreate reads the order number from; callers must put the order
     * number under this key.
     */
    public static final String ORDER_NO = "ORDER_DETAIL_ORDER_NO";
    private GridView mGridView;
    private CommonAdapter mAdapter;
    /**
     * Backing list shared by the grid adapter and the photo preview; initPictures appends to it
     * and then notifies the adapter.
     */
    private List<SimplePhotoModel> photos;
    private LinearLayout ll_talk_to_merchant;

    private TextView tvOrderRemarkContent;

    private TextView tv_merchant_address;
    private LinearLayout ll_call_merchant;
    private TextView tvSubmit;
    private LocationModel mLocationModel;
    private TextView tv_lbl_consumer_remark;


    private TextView tvVoice;
    /**
     * Local path of the downloaded voice note; it stays null until getVoice succeeds, and the
     * voice row ignores taps until it is set.
     */
    private String voiceFile;
    private LinearLayout llVoice;
    private OrderDetail mOrderDetail;
    private String order_no;
    private TextView tvCustomerName;
    private ImageView ivCustomerAvatar;
    private View item_subjects;

    private LinearLayout llSubjectList;
    private LayoutInflater mInflater;
    private TextView tvSubjectName;
    private TextView tvTimeCoast;
    private TextView tvPrice;
    private TextView tvTotal;
    private LinearLayout llAdditionalSubject;
    private TextView tvAdditionalSubject;
    private TextView tv_distance;
    private TextView tvNavi;
    private View merge;
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener;
    private BaiduNaviManager mBaiduNaviManager;
    private ImageView ivVioce;
    private AnimationDrawable mAnimationDrawable;
    private LinearLayout llOrderRemark, llBizRemark;
    private TextView tvlblBizRemark;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The right-hand title text opens a reason dialog; choosing a reason is what sends the
        // cancel request.
        getTitleBar().setTitle(R.string.wait_for_pay).setRightTextViewRes(R.string.cancel_the_order).setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonPopupDialog(AwaitPayOrderDetailActivity.this,R.string.app_tip,R.string.title_cancel_the_order,R.array.array_reason_to_cancel,new CommonPopupDialog.MyItemClickListener(){
                    @Override
                    public void onItemClick(int position) {
                        // The item at index 4 closes the dialog without a request; any other index
                        // is sent as a 1-based reason, so the first item (position 0) sends reason
                        // 1.
                        if(position!=4){
                            cancelOffer(position+1);
                        }
                    }
                }).show();
            }
        });
        // With no order number, initData skips loading, mOrderDetail stays null and every click
        // handled by onClick is ignored.
        order_no = getIntent().getStringExtra(ORDER_NO);
        mInflater = getLayoutInflater();
        // The user location is read only once here; launchNavigator uses it as the start point and
        // shows a GPS toast if it is null.
        mLocationModel = UserController.getInstance().getUserLoc(getApplicationContext());
        // The list must exist before initialize, because the grid adapter is built over this same
        // list instance.
        photos = new ArrayList<>();
        // Order matters: initialize finds the views that initListener attaches to and that the
        // load callbacks fill.
        initialize();
        initData();
        initListener();
        initBNaviEngineManager();
    }
    /**
     * Prevents a second cancel request while one is in flight; it is cleared in onFinish whether
     * or not the request succeeded.
     */
    private boolean threadIsRunning;
    private void cancelOffer(final int reason){
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
        } else {
            threadIsRunning = true;
            // onWorking produces the response, and onFinish then receives it together with a
            // success flag.
            new BaseNetworkTask(getLoadingView(), this, true) {

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    threadIsRunning=false;
                    if(success){
                        ToastUtil.showToast(getApplicationContext(),R.string.cancel_the_order_success);
                        // Other EventBus subscribers are told about the cancellation by this plain
                        // string event before the screen closes.
                        EventBus.getDefault().post("CANCEL_ORDER_SUCCESS");
                        AwaitPayOrderDetailActivity.this.finish();
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return OrdersController.getInstance().canCelOrder(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, order_no,reason);
                }
            }.execute();
        }
    }
    private void initListener() {
        ll_call_merchant.setOnClickListener(this);
        ll_talk_to_merchant.setOnClickListener(this);
        llVoice.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvNavi.setOnClickListener(this);
    }

    private void initData() {
        if (!StringUtils.isEmpty(order_no)) {
            loadData(order_no);
        }
    }

    /**
     * On success the response is parsed and each section is filled in turn; failures leave the
     * views untouched and mOrderDetail null.
     */
    private void loadData(final String order_no) {
        new BaseNetworkTask(getLoadingView(), this, true) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    DebugUtil.o(response.response);
                    mOrderDetail = OrderDetail.fromJsonModel(response.response);
                    initMerchantInfo();
                    initSubjectItems(mOrderDetail.list);
                    initTotalCost();
                    initGift(mOrderDetail.gift);
                    initMerchantRemark();
                    initVoiceView();
                    initMemberRemark();
                    initPictures();
                    // Must run last, because it reads the visibility that initVoiceView,
                    // initMemberRemark and initPictures have just set.
                    checkOrderVisible();
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return OrdersController.getInstance().getOrderDetails(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, order_no);
            }
        }.execute();

    }

    /**
     * The consumer remark block and its label are hidden only when voice, remark text and pictures
     * are all hidden; the merchant remark row is handled separately.
     */
    private void checkOrderVisible() {
        if (llVoice.getVisibility() == View.GONE&&tvOrderRemarkContent.getVisibility()==View.GONE&&mGridView.getVisibility()==View.GONE) {
            llOrderRemark.setVisibility(View.GONE);
            tv_lbl_consumer_remark.setVisibility(View.GONE);
        }
    }

    private void initPictures() {
        // An empty list hides the grid. Otherwise each picture's hb becomes the path shown and
        // previewed, and hs becomes the thumbnail, with a fixed name and id.
        if (mOrderDetail.pics.size() == 0) {
            mGridView.setVisibility(View.GONE);
        } else {
            SimplePhotoModel mode;
            for (PictureItemModel picture : mOrderDetail.pics) {
                mode = new SimplePhotoModel();
                mode.path = picture.hb;
                mode.thumbnial = picture.hs;
                mode.name = "name";
                mode.id = 1;
                photos.add(mode);
            }
            // Invalidating makes the grid rebuild its items from the photos list that was just
            // filled.
            mAdapter.notifyDataSetInvalidated();
        }
    }

    private void initMemberRemark() {
        DebugUtil.o("initMemberRemark"+mOrderDetail.member_remark);
        if (StringUtils.isEmpty(mOrderDetail.member_remark)) {
            tvOrderRemarkContent.setVisibility(View.GONE);
        } else tvOrderRemarkContent.setText(mOrderDetail.member_remark);
    }

    private void initMerchantRemark() {
        if (StringUtils.isEmpty(mOrderDetail.merchant_remark)) {
            llBizRemark.setVisibility(View.GONE);
        } else tvlblBizRemark.setText(mOrderDetail.merchant_remark);
    }

    private void initVoiceView() {
        // A voice length of "0" hides the row. Otherwise the length is shown with a double-quote
        // mark ("5" becomes 5'') and the download starts without waiting.
        if (mOrderDetail.voice_second.equals("0")) {
            llVoice.setVisibility(View.GONE);
        } else {
            getVoice(mOrderDetail.demand_id);
            tvVoice.setText(mOrderDetail.voice_second + "''");
        }
    }

    private void getVoice(final String demand_id) {
        // With a null demand id no download starts, so voiceFile stays null and the row stays
        // inert.
        if (demand_id != null) {
            new BaseNetworkTask(this, false) {

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        DebugUtil.o(response.response);
                        // The response text is saved with the marker prefixed, and the returned
                        // path is what the voice click handler plays.
                        voiceFile = VoiceController.saveStreamAsFile("[--voice--]" + response.response);
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return OrdersController.getInstance().getVoiceSource(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, demand_id);
                }

            }.execute();
        }
    }

    private void initGift(List<SubjectCategoryModel.SubjectCategoryItemModel> gift) {
        // Gift names are joined with "、". The trailing separator is then removed, so [A, B]
        // becomes "A、B、" and finally "A、B".
        if (gift.size() == 0) {
            llAdditionalSubject.setVisibility(View.GONE);
        } else {
            StringBuffer sb = new StringBuffer();
            for (SubjectCategoryModel.SubjectCategoryItemModel item : gift) {
                sb.append(item.name).append("、");
            }
            DebugUtil.e(sb.toString());
            tvAdditionalSubject.setText(sb.delete(sb.length() - 1, sb.length()));
        }
    }

    private void initTotalCost() {
        if (mOrderDetail != null) {
            // The total price is formatted by RMBFormatUtil.getIntString before display.
            tvTotal.setText(RMBFormatUtil.getIntString(mOrderDetail.total_price));
        }
    }

    /**
     * Each subject inflates its own row and appends it to llSubjectList, so the row fields end up
     * pointing only at the last row. An empty list adds nothing.
     */
    private void initSubjectItems(final List<SubjectCategoryModel.SubjectCategoryItemModel> list) {
        if (list.size() == 0) return;
        for (SubjectCategoryModel.SubjectCategoryItemModel subjectCategoryItemModel : list) {
            item_subjects = mInflater.inflate(R.layout.item_ll_subjects, null);
            tvSubjectName = (TextView) item_subjects.findViewById(R.id.tvSubjectName);
            tvTimeCoast = (TextView) item_subjects.findViewById(R.id.tvTimeCoast);
            tvPrice = (TextView) item_subjects.findViewById(R.id.tvPrice);
            tvSubjectName.setText(subjectCategoryItemModel.name);
            //"-1"特殊标记为该项目失效，设为无效，不可选
            if (subjectCategoryItemModel.time.equals("-1")) {
                tvTimeCoast.setVisibility(View.INVISIBLE);
                tvPrice.setText(R.string.subjects_not_exist);
            } else {
                // The time string is parsed as a double before formatting; a non-numeric value
                // other than "-1" throws NumberFormatException.
                tvTimeCoast.setText(TimeFormatUtils.minConvertHour(Double.valueOf(Double.parseDouble(subjectCategoryItemModel.time))));
                tvPrice.setText(subjectCategoryItemModel.price);
            }
            llSubjectList.addView(item_subjects);
        }
    }


    private void initMerchantInfo() {
        if (mOrderDetail != null) {
            // The merchant header is drawn as a circle, and the default header drawable is used if
            // loading fails.
            Glide.with(getApplicationContext()).load(mOrderDetail.header).error(R.drawable.ic_default_header).transform(new CircleTransform(getApplicationContext())).into(ivCustomerAvatar);
            tv_distance.setText(mOrderDetail.distance + getString(R.string.unit_km));
            tvCustomerName.setText(mOrderDetail.merchant_name);
            // City, area and street address are concatenated with no separator between them.
            tv_merchant_address.setText(mOrderDetail.city_name + mOrderDetail.area_name + mOrderDetail.address);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_orderdetail;
    }

    @Override
    public void onClick(View v) {
        // Every action needs the loaded order, so taps made before loading finishes are dropped.
        if (mOrderDetail == null) return;
        switch (v.getId()) {
            case R.id.tvSubmit:
                // Type "0" opens PaymentActivity with the order number under "ORDER_NO"; any other
                // type opens PayActivity with it under "EVALUATE_DATA".
                if (mOrderDetail.type.equals("0")) {
                    Intent intent = new Intent(AwaitPayOrderDetailActivity.this, PaymentActivity.class);
                    intent.putExtra("ORDER_NO", mOrderDetail.order_no);
                    startActivity(intent);
                } else {
                    Intent i = new Intent();
                    i.putExtra("EVALUATE_DATA", mOrderDetail.order_no);
                    i.setClass(AwaitPayOrderDetailActivity.this, PayActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.ll_talk_to_merchant:
                // The merchant's system user id must be numeric, because Integer.valueOf throws on
                // anything else. Its chat profile (type 2) is saved before the chat opens.
                if (!StringUtils.isEmpty(mOrderDetail.system_user_id)) {
                    Intent intent = new Intent(AwaitPayOrderDetailActivity.this, ChatActivity.class);
                    intent.putExtra("BUNDLE_KEY_TARGET_JID", Integer.valueOf(mOrderDetail.system_user_id));

                    ChatTargetModel chatTargetModel = new ChatTargetModel();
                    chatTargetModel.jid = Integer.valueOf(mOrderDetail.system_user_id);
                    chatTargetModel.header = mOrderDetail.header;
                    chatTargetModel.name = mOrderDetail.merchant_name;
                    chatTargetModel.type = 2;

                    ChatController.getInstance().updateUserInfo(getApplicationContext(), chatTargetModel);
                    startActivity(intent);
                }
                break;
            case R.id.ll_call_merchant:
                if (!StringUtils.isEmpty(mOrderDetail.tel)) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + mOrderDetail.tel);
                    intent.setData(data);
                    startActivity(intent);
                }
                break;
            case R.id.llVoice:
                if (!StringUtils.isEmpty(voiceFile)) {
                    // Taps during playback are ignored. The value returned by playFile is used as
                    // the delay in milliseconds before the animation stops and shows its first
                    // frame again.
                    if (!mAnimationDrawable.isRunning()) {
                        int length = VoiceController.getInstance(getApplicationContext()).playFile(new File(voiceFile));
                        mAnimationDrawable.start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAnimationDrawable.stop();
                                //将背景设为第一帧
                                mAnimationDrawable.selectDrawable(0);
                            }
                        }, length);
                    }
                }
                break;
            case R.id.tvNavi:
                launchNavigator(mOrderDetail);
                break;
        }
    }

    private void initialize() {
        ivCustomerAvatar = (ImageView) findViewById(R.id.ivCustomerAvatar);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tv_merchant_address = (TextView) findViewById(R.id.tv_merchant_address);
        tv_distance = (TextView) findViewById(R.id.tvDistance);
        ll_talk_to_merchant = (LinearLayout) findViewById(R.id.ll_talk_to_merchant);
        ll_call_merchant = (LinearLayout) findViewById(R.id.ll_call_merchant);
        llSubjectList = (LinearLayout) findViewById(R.id.llSubjectList);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        llAdditionalSubject = (LinearLayout) findViewById(R.id.llAdditionalSubject);
        llBizRemark = (LinearLayout) findViewById(R.id.llBizRemark);
        tvlblBizRemark = (TextView) findViewById(R.id.tvBizRemark);

        tvNavi = (TextView) findViewById(R.id.tvNavi);

        tvVoice = (TextView) findViewById(R.id.tvVoice);
        llVoice = (LinearLayout) findViewById(R.id.llVoice);
        llOrderRemark = (LinearLayout) findViewById(R.id.llOrderRemark);
        tvOrderRemarkContent = (TextView) findViewById(R.id.tvOrderRemarkContent);
        tvAdditionalSubject = (TextView) findViewById(R.id.tvAdditionalSubject);
        mGridView = (GridView) findViewById(R.id.gv);
        // Each cell loads its image from the photo path, sized with
        // DeviceUtil.getQuoterWithOfScreen.
        mAdapter = new CommonAdapter<SimplePhotoModel>(this, photos, R.layout.item_iv) {
            @Override
            public void convert(ViewHolder helper, SimplePhotoModel item) {
                helper.setImageByUrl(R.id.iv_item, item.path, DeviceUtil.getQuoterWithOfScreen(getApplicationContext()));
            }
        };
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Previewing gets the whole photos list and starts at the tapped position.
                PhotoController.getInstance().startPreview(AwaitPayOrderDetailActivity.this, photos, position);
            }
        });
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        // The shared order-detail layout is adapted for this state: the submit button reads as pay
        // and the merge_payment section is hidden.
        tvSubmit.setText(R.string.payment_go_to_pay);
        tv_lbl_consumer_remark = (TextView) findViewById(R.id.tv_lbl_consumer_remark);
        merge = findViewById(R.id.merge_payment);
        merge.setVisibility(View.GONE);
        ivVioce = (ImageView) findViewById(R.id.ivVoice);
        // The ivVoice background must be an AnimationDrawable in the layout, or this cast fails
        // when the activity is created.
        mAnimationDrawable = (AnimationDrawable) ivVioce.getBackground();
    }

    /**
     * Called by EventBus on the main thread for each posted BaseResp; only ERR_OK closes the
     * screen, and other codes are ignored.
     */
    public void onEventMainThread(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set only by engineInitSuccess; until then launchNavigator does nothing when a location is
     * available.
     */
    boolean isSuccess;
    private void initBNaviEngineManager() {
        mNaviEngineInitListener =
                new BNaviEngineManager.NaviEngineInitListener() {
                    public void engineInitSuccess() {
                        //百度导航引擎初始化成功
                        DebugUtil.o("engineInitSuccess");
                        isSuccess = true;
                    }

                    public void engineInitStart() {
                        //百度导航引擎初始化开始
                        DebugUtil.o("engineInitStart");
                    }

                    public void engineInitFail() {
                        //百度导航引擎初始化失败
                        DebugUtil.o("engineInitFail");
                    }
                };
        mBaiduNaviManager = BaiduNaviManager.getInstance();
        // The engine is initialized with the SD card directory; the auth callback only logs its
        // message.
        mBaiduNaviManager.initEngine(this, DeviceUtil.getSdcardDir(), mNaviEngineInitListener,
                new LBSAuthManagerListener() {
                    @Override
                    public void onAuthResult(int i, String s) {
                        DebugUtil.o(s);
                    }
                });
    }

    private void launchNavigator(OrderDetail model) {
        if (mLocationModel == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.please_enable_gps);
        } else if (isSuccess && !StringUtils.isEmpty(model.longitude) && !StringUtils.isEmpty(model.latitude)) {
            BNaviPoint endPoint = new BNaviPoint(Double.parseDouble(model.longitude), Double.parseDouble(model.latitude), model.address, BNaviPoint.CoordinateType.BD09_MC);
            BNaviPoint startPoint = new BNaviPoint(mLocationModel.lon, mLocationModel.lat, mLocationModel.address, BNaviPoint.CoordinateType.BD09_MC);
            // When the SDK is ready to navigate, its bundle is forwarded unchanged to
            // BNavigatorActivity.
            mBaiduNaviManager.launchNavigator(this, startPoint, endPoint, 1, true, 1, new BaiduNaviManager.OnStartNavigationListener() {

                @Override
                public void onJumpToNavigator(Bundle bundle) {
                    DebugUtil.o("onJumpToNavigator");
                    //跳到导航界面
                    Intent intent = new Intent(AwaitPayOrderDetailActivity.this, BNavigatorActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onJumpToDownloader() {

                }


            });
        }
    }
}
