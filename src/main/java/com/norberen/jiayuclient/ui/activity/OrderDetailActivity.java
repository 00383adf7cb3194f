/*
 * Shows the details of one order. onCreate reads the order number from the launching intent, binds
 * the views and starts a network load. On success, that load fills in the merchant info, subject
 * rows, gifts, remarks, payment info, voice and pictures, then hides the sections that are empty.
 * A second request saves the customer's voice recording to a file whose path voiceFile keeps for
 * playback. Taps go through onClick only after mOrderDetail is set, and open evaluation, chat, the
 * dialer, voice playback or Baidu navigation, whose engine is started in onCreate and gated by
 * isSuccess.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.ChatController;
import com.norberen.jiayuclient.controller.OrdersController;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.VoiceController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.ChatTargetModel;
import com.norberen.jiayuclient.persistence.CommentModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.OrderDetail;
import com.norberen.jiayuclient.persistence.PictureItemModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.persistence.SubjectCategoryModel;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.UnscrollableGridview;
import com.norberen.jiayuclient.utils.CircleTransform;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.DeviceUtil;
import com.norberen.jiayuclient.utils.RMBFormatUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.TimeFormatUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that a single onClick, switching on the view id, serves the
 * call, chat, voice, submit and navigation views that initListener registers.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private BaiduNaviManager mBaiduNaviManager;
    /**
     * Intent extra key under which callers put the order number; onCreate reads it back into
     * order_no.
     */
    public static final String ORDER_NO = "ORDER_DETAIL_ORDER_NO";
    private String order_no;
    /**
     * User location read once in onCreate; it is the start point for navigation, and when it is
     * null launchNavigator only shows a toast.
     */
    private LocationModel mLocationModel;
    private View merge;
    /**
     * Stays null until the detail request succeeds; onClick checks it so that taps made before
     * loading finishes do nothing.
     */
    private OrderDetail mOrderDetail;
    //头像
    private ImageView ivCustomerAvatar;
    //名字
    private TextView tvCustomerName;
    //距离
    private TextView tv_distance;
    //地址
    private TextView tv_merchant_address;
    //商户对应项目
    private LinearLayout llSubjectList;
    //副标题定义
    private TextView tvSubjectName;
    //副标题时间
    private TextView tvTimeCoast;
    //副标题价格
    private TextView tvPrice;
    //动态加载的单个项目
    private View item_subjects;
    //合计
    private TextView tvTotal;
    //导航
    private TextView tvNavi;
    //附加项目
    private LinearLayout llAdditionalSubject;
    //商家备注
    private LinearLayout llBizRemark;
    //语音时长
    private TextView tvVoice;
    //顾客语音
    private LinearLayout llVoice;
    //顾客备注
    private LinearLayout llOrderRemark;
    //顾客备注Content
    private TextView tvOrderRemarkContent;

    private GridView mGridView;

    private AnimationDrawable mAnimationDrawable;

    private ImageView ivVoice;

    private TextView tvlblconsumerremark;

    private UnscrollableGridview gv;

    /**
     * Backing list for mAdapter on the picture grid; initPictures fills it and the grid's item
     * click passes it to the photo preview.
     */
    private List<SimplePhotoModel> photos;

    private List<SimplePhotoModel> photos_two;

    private LinearLayout mergepayment;
    // 提交评价btn。
    private TextView tvSubmit;


    private LinearLayout ll_btn_eva;

    private TextView tvlblBizRemark;

    private TextView tv_order_detail_evaluate;

    private LinearLayout ll_talk_to_merchant, ll_call_merchant;


    /**
     * File path returned by VoiceController.saveStreamAsFile; it stays null until the voice
     * download succeeds, so tapping the voice row before then does nothing.
     */
    private String voiceFile;


    private LayoutInflater mInflater;

    private CommonAdapter<SimplePhotoModel> mAdapter;
    private CommonAdapter<SimplePhotoModel> mCommonAdapter;

    private TextView tvAdditionalSubject;

    private LinearLayout llHeader;

    private ImageView ivPayType;

    private TextView tvPayType, tvTotalPrice, tvLastPrice, tvPayPrice;

    boolean hasEva;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy and is what lets
        // onEventMainThread receive the evaluation result.
        EventBus.getDefault().register(this);
        getTitleBar().setTitle(R.string.order_detail);

        // Null when the extra is missing, in which case initData sends no request.
        order_no = getIntent().getStringExtra(ORDER_NO);
        mInflater = getLayoutInflater();
        // Created before initialize because initialize builds the two adapters over these lists.
        photos = new ArrayList<>();
        photos_two = new ArrayList<>();
        mLocationModel = UserController.getInstance().getUserLoc(getApplicationContext());
        // Views must be bound before initData, because the network callback writes into them, and
        // before initListener, which attaches click listeners to them.
        initialize();
        initData();
        initListener();
        // Engine startup reports back through mNaviEngineInitListener, which sets isSuccess when
        // it succeeds.
        initBNaviEngineManager();
        initialize();

    }
    private void initListener() {
        ll_call_merchant.setOnClickListener(this);
        ll_talk_to_merchant.setOnClickListener(this);
        llVoice.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvNavi.setOnClickListener(this);
    }

    private void initData() {
        // An empty or null order number skips the request, so the screen keeps its layout
        // defaults.
        if (!StringUtils.isEmpty(order_no)) {
            loadData(order_no);
        }
    }

    //订单数据加载
    private void loadData(final String order_no) {
        // onWorking runs the request and onFinish receives the response with a success flag; on
        // failure nothing is filled in.
        new BaseNetworkTask(getLoadingView(),this, true){
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    DebugUtil.o(response.response);
                    // The init calls that follow depend on their order: checkOrderVisible reads
                    // the visibility that initVoiceView, initMemberRemark and initPictures set, so
                    // it must come after them.
                    mOrderDetail = OrderDetail.fromJsonModel(response.response);
                    initMerchantInfo();
                    initSubjectItems(mOrderDetail.list);
                    initTotalCost();
                    initGift(mOrderDetail.gift);
                    initMerchantRemark();
                    initOrderInfo();
                    initVoiceView();
                    initMemberRemark();
                    initPictures();
                    checkOrderVisible();
                    initEvaBtn();

                    JsonParser parser=new JsonParser();
                    JsonObject o = parser.parse(response.response).getAsJsonObject();
                    if(o.has("member_comment_info")&&mOrderDetail.member_comment.equals("1")){
                    }


                }
            }
            @Override
            protected JiaYuHttpResponse onWorking() {
                // The request carries the session id from the stored user info together with the
                // order number.
                return OrdersController.getInstance().getOrderDetails(
                        UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id,
                        order_no
                );
            }
        }.execute();
    }

    private void initRates(JsonObject json3) {
        if(mOrderDetail.member_comment.equals("1")){
            if(json3.has("comment_data")){
                Type listType = new TypeToken<ArrayList<CommentModel>>() {
                }.getType();
                JsonArray array=json3.get("comment_data").getAsJsonArray();
                List<CommentModel> listDate = new Gson().fromJson(array, listType);
                for (CommentModel model :listDate){
                    View v=mInflater.inflate(R.layout.item_eva_rate,null);
                    TextView name=(TextView)v.findViewById(R.id.tvLblServiceQuality);
                    RatingBar ratingBar=(RatingBar)v.findViewById(R.id.rbRate);
                    name.setText( getString(R.string.quote_left)+ model.name + getString(R.string.quote_right));
                    if(!StringUtils.isEmpty(model.star)&&!model.star.equals("null")){
                        ratingBar.setRating(Float.parseFloat(model.star));
                    }
                }

            }
            if(json3.has("pics")){
                Type listType = new TypeToken<ArrayList<PictureItemModel>>() {
                }.getType();
                JsonArray array=json3.get("pics").getAsJsonArray();
                List<PictureItemModel> listDate = new Gson().fromJson(array, listType);
                photos_two.clear();
                for (PictureItemModel picture :listDate){
                    SimplePhotoModel mode = new SimplePhotoModel();
                    mode.path = picture.hb;
                    mode.thumbnial = picture.hs;
                    mode.name = "name";
                    mode.id = 1;
                    photos_two.add(mode);
                }
                mCommonAdapter.notifyDataSetChanged();


            }
        }

    }

    private void initEvaBtn() {
        // A member_comment of "1" hides the evaluate button row; any other value leaves it
        // visible.
        if(mOrderDetail.member_comment.equals("1")){
            ll_btn_eva.setVisibility(View.GONE);
        }
    }

    private void checkOrderVisible() {
        // The customer remark block and its label are hidden only when voice, remark text and
        // picture grid are all gone; for example, voice_second "0", an empty member_remark and no
        // pics hides the whole block.
        if (llVoice.getVisibility() == View.GONE && tvOrderRemarkContent.getVisibility() == View.GONE
                && mGridView.getVisibility() == View.GONE) {
            llOrderRemark.setVisibility(View.GONE);
            tvlblconsumerremark.setVisibility(View.GONE);
        }
    }

    private void initPictures() {
        // An empty pics list hides the grid; otherwise each picture is converted for the shared
        // photos list.
        if (mOrderDetail.pics.size() == 0) {
            mGridView.setVisibility(View.GONE);
        } else {
            for (PictureItemModel picture : mOrderDetail.pics) {
                SimplePhotoModel mode = new SimplePhotoModel();
                // hb becomes the display path and hs the thumbnail; name and id are fixed
                // constants for every entry.
                mode.path = picture.hb;
                mode.thumbnial = picture.hs;
                mode.name = "name";
                mode.id = 1;
                photos.add(mode);
            }
            // Pictures are appended to photos without clearing it first, and the adapter is then
            // told to redraw from that list.
            mAdapter.notifyDataSetInvalidated();
        }

    }

    private void initMemberRemark() {
        // An empty remark hides only the text view; the surrounding block is handled later by
        // checkOrderVisible.
        if (StringUtils.isEmpty(mOrderDetail.member_remark)) {
            tvOrderRemarkContent.setVisibility(View.GONE);
        } else {
            tvOrderRemarkContent.setText(mOrderDetail.member_remark);
        }
    }

    private void initOrderInfo() {
        if(!StringUtils.isEmpty(mOrderDetail.pay_type)){
            String pay_type = null;
            int res_id = R.drawable.ic_order_paytype_weichat;
            // Codes 1 to 4 pick both the label and the icon; for example, "3" gives the visa text
            // and icon. Any other number leaves the label null and the default wechat icon in
            // place, and a non-numeric string makes Integer.valueOf throw NumberFormatException.
            int type = Integer.valueOf(mOrderDetail.pay_type);
            switch (type){
                case 1 : pay_type =getString(R.string.payment_method_wechat);
                    res_id = R.drawable.ic_order_paytype_weichat;
                    break;
                case 2 : pay_type =getString(R.string.payment_method_cash);
                    res_id = R.drawable.ic_order_paytype_cash;
                    break;
                case 3 : pay_type =getString(R.string.payment_method_visa);
                    res_id = R.drawable.ic_order_paytype_visa;
                    break;
                case 4 : pay_type =getString(R.string.payment_method_vip);
                    res_id = R.drawable.ic_order_paytype_vip;
                    break;
            }
            tvPayType.setText(pay_type);
            ivPayType.setImageResource(res_id);
        }

        // The total, last and real prices are each formatted with getDoubleString and an empty
        // second argument.
        tvTotalPrice.setText(RMBFormatUtil.getDoubleString(mOrderDetail.total_price,""));
        tvLastPrice.setText(RMBFormatUtil.getDoubleString(mOrderDetail.last_price,""));
        tvPayPrice.setText(RMBFormatUtil.getDoubleString(mOrderDetail.real_price,""));
    }

    private void initMerchantRemark() {
        // With no merchant remark the whole remark row is hidden instead of showing empty text.
        if (StringUtils.isEmpty(mOrderDetail.merchant_remark)) {
            llBizRemark.setVisibility(View.GONE);
        } else {
            tvlblBizRemark.setText(mOrderDetail.merchant_remark);
        }

    }

    private void initVoiceView() {
        // A voice_second of "0" means there is no recording, so the row is hidden. Otherwise the
        // audio is fetched and the length is shown with two apostrophes, for example "15" becomes
        // 15''.
        if (mOrderDetail.voice_second.equals("0")) {
            llVoice.setVisibility(View.GONE);
        } else {
            getVoice(mOrderDetail.demand_id);
            tvVoice.setText(mOrderDetail.voice_second + "''");
        }
    }

    private void getVoice(final String demand_id) {
        //params：session_id：会话ID，demand_id：需求ID，用于获取语音数据
        if (demand_id != null) {
            // Unlike loadData, no loading view is passed, so the voice download runs without a
            // visible indicator.
            new BaseNetworkTask(this, false) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        DebugUtil.o(response.response);
                        // The fixed prefix is prepended to the response body before it is saved;
                        // on failure voiceFile keeps its previous value.
                        voiceFile = VoiceController.saveStreamAsFile("[--voice--]" + response.response);
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return OrdersController.getInstance().getVoiceSource(
                            UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id,
                            demand_id
                    );
                }
            }.execute();
        }
    }

    private void initGift(List<SubjectCategoryModel.SubjectCategoryItemModel> gift) {
        // An empty gift list hides the additional subject row.
        if (gift.size() == 0) {
            llAdditionalSubject.setVisibility(View.GONE);
        } else {
            StringBuffer sb = new StringBuffer();
            for (SubjectCategoryModel.SubjectCategoryItemModel item : gift) {
                sb.append(item.name).append("、");
            }
            DebugUtil.e(sb.toString());
            // Every name is followed by a separator, so the last character is deleted; for
            // example, items A and B build "A、B、" and display "A、B".
            tvAdditionalSubject.setText(sb.delete(sb.length() - 1, sb.length()));
        }

    }

    //合计
    private void initTotalCost() {
        // Uses getIntString on total_price, while initOrderInfo formats the same value with
        // getDoubleString.
        if (mOrderDetail != null)
            tvTotal.setText(RMBFormatUtil.getIntString(mOrderDetail.total_price));
    }

    //商户提供的项目
    private void initSubjectItems(List<SubjectCategoryModel.SubjectCategoryItemModel> list) {
        if (list.size() == 0) {

        } else {
            for (SubjectCategoryModel.SubjectCategoryItemModel subjectCategoryItemModel : list) {
                // Each iteration inflates a fresh row and repoints the three fields at it, so
                // after the loop they refer only to the last row.
                item_subjects = mInflater.inflate(R.layout.item_ll_subjects, null);
                //初始化控件
                tvSubjectName = (TextView) item_subjects.findViewById(R.id.tvSubjectName);
                tvTimeCoast = (TextView) item_subjects.findViewById(R.id.tvTimeCoast);
                tvPrice = (TextView) item_subjects.findViewById(R.id.tvPrice);
                tvSubjectName.setText(subjectCategoryItemModel.name);
                // A time of "-1" makes the duration INVISIBLE, which keeps its space in the row,
                // and shows the not-exist text in place of a price.
                if (subjectCategoryItemModel.time.equals("-1")) {
                    tvTimeCoast.setVisibility(View.INVISIBLE);
                    tvPrice.setText(R.string.subjects_not_exist);
                } else {
                    // The time string is parsed as a double before formatting; a non-numeric value
                    // would throw NumberFormatException.
                    tvTimeCoast.setText(TimeFormatUtils.minConvertHour(Double.parseDouble(subjectCategoryItemModel.time)));
                    tvPrice.setText(subjectCategoryItemModel.price);
                }

                // Rows are appended to llSubjectList without removing any rows added before.
                llSubjectList.addView(item_subjects);

            }
        }


    }

    //商户、顾客信息
    private void initMerchantInfo() {
        if (mOrderDetail != null) {
            // Glide loads the header image cropped to a circle and falls back to the placeholder
            // drawable if loading fails.
            Glide.with(getApplicationContext()).load(mOrderDetail.header)
                    .transform(new CircleTransform(getApplicationContext()))
                    .error(R.drawable.ic_place_holder)
                    .into(ivCustomerAvatar);
            // The distance string is joined directly to the unit text, for example "3.2" followed
            // by the km string.
            tv_distance.setText(mOrderDetail.distance + getString(R.string.unit_km));
            tvCustomerName.setText(mOrderDetail.merchant_name);
            // City, area and street are concatenated with no separators between them.
            tv_merchant_address.setText(
                    mOrderDetail.city_name + mOrderDetail.area_name + mOrderDetail.address
            );
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_orderdetail;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (mOrderDetail != null) {
            switch (id) {

                case R.id.tvSubmit:
                    // EvaluateActivity receives the order number under EVALUATE_DATA, and this
                    // screen closes right after starting it.
                    Intent i = new Intent();
                    i.putExtra("EVALUATE_DATA", mOrderDetail.order_no);
                    i.setClass(this, EvaluateActivity.class);
                    startActivity(i);
                    //立即评价按钮
                    finish();
                    break;
                case R.id.ll_talk_to_merchant:
                    // The merchant's system_user_id is parsed to an int that serves both as the
                    // chat target extra and as the jid of the model stored through ChatController
                    // before the chat opens; a non-numeric id would throw.
                    if (!StringUtils.isEmpty(mOrderDetail.system_user_id)) {
                        Intent intent1 = new Intent(this, ChatActivity.class);
                        intent1.putExtra("BUNDLE_KEY_TARGET_JID", Integer.valueOf(mOrderDetail.system_user_id));
                        ChatTargetModel chatTargetModel = new ChatTargetModel();
                        chatTargetModel.jid = Integer.valueOf(mOrderDetail.system_user_id);
                        chatTargetModel.header = mOrderDetail.header;
                        chatTargetModel.name = mOrderDetail.merchant_name;
                        chatTargetModel.type = 2;
                        ChatController.getInstance().updateUserInfo(getApplicationContext(), chatTargetModel);
                        startActivity(intent1);
                    }

                    break;
                case R.id.ll_call_merchant:

                    if (!StringUtils.isEmpty(mOrderDetail.tel)) {
                        // ACTION_DIAL opens the dialer with the merchant number filled in but does
                        // not place the call.
                        Intent intent1 = new Intent(Intent.ACTION_DIAL);
                        intent1.setData(Uri.parse("tel:" + mOrderDetail.tel));
                        startActivity(intent1);
                    }

                    break;
                case R.id.llVoice:
                    // Playback needs a saved voice file and no running animation, which stops a
                    // second tap from stacking another playback and timer.
                    if (!StringUtils.isEmpty(voiceFile) && !mAnimationDrawable.isRunning()) {
                        // The value returned by playFile is used as the delay in milliseconds
                        // after which the animation stops.
                        int length = VoiceController.getInstance(getApplicationContext()).playFile(new File(voiceFile));
                        mAnimationDrawable.start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAnimationDrawable.stop();
                                // Selecting frame 0 resets the speaker icon to its resting image
                                // after the animation stops.
                                mAnimationDrawable.selectDrawable(0);
                            }
                        }, length);

                    }

                    break;
                case R.id.tvNavi:
                    //导航
                    launchNavigator(mOrderDetail);
                    break;
                default:
                    break;
            }

        }
    }

    private void initialize() {
        llHeader = (LinearLayout) findViewById(R.id.llHeader);
        ivCustomerAvatar = (ImageView) findViewById(R.id.ivCustomerAvatar);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tv_merchant_address = (TextView) findViewById(R.id.tv_merchant_address);
        tv_distance = (TextView) findViewById(R.id.tvDistance);


        ll_talk_to_merchant = (LinearLayout) findViewById(R.id.ll_talk_to_merchant);
        ll_call_merchant = (LinearLayout) findViewById(R.id.ll_call_merchant);

        llSubjectList = (LinearLayout) findViewById(R.id.llSubjectList);

        tvTotal = (TextView) findViewById(R.id.tvTotal);
        llAdditionalSubject = (LinearLayout) findViewById(R.id.llAdditionalSubject);
        tvNavi = (TextView) findViewById(R.id.tvNavi);
        llBizRemark = (LinearLayout) findViewById(R.id.llBizRemark);
        tvlblBizRemark = (TextView) findViewById(R.id.tvBizRemark);
        tvVoice = (TextView) findViewById(R.id.tvVoice);
        llVoice = (LinearLayout) findViewById(R.id.llVoice);
        llOrderRemark = (LinearLayout) findViewById(R.id.llOrderRemark);
        tvOrderRemarkContent = (TextView) findViewById(R.id.tvOrderRemarkContent);
        mGridView = (GridView) findViewById(R.id.gv);


        tvSubmit = (TextView) findViewById(R.id.tvSubmit);

        tvAdditionalSubject = (TextView) findViewById(R.id.tvAdditionalSubject);


        tvlblconsumerremark = (TextView) findViewById(R.id.tv_lbl_consumer_remark);

        ivVoice = (ImageView) findViewById(R.id.ivVoice);
        // The background of ivVoice must be an AnimationDrawable; any other drawable makes this
        // cast throw ClassCastException.
        mAnimationDrawable = (AnimationDrawable) ivVoice.getBackground();
        tvVoice = (TextView) findViewById(R.id.tvVoice);
        llVoice = (LinearLayout) findViewById(R.id.llVoice);
        tvOrderRemarkContent = (TextView) findViewById(R.id.tvOrderRemarkContent);
        gv = (UnscrollableGridview) findViewById(R.id.gv);
        llOrderRemark = (LinearLayout) findViewById(R.id.llOrderRemark);

        // Both adapters use the same item layout and size each image from
        // DeviceUtil.getQuoterWithOfScreen.
        mAdapter = new CommonAdapter<SimplePhotoModel>(this, photos, R.layout.item_iv) {
            @Override
            public void convert(ViewHolder helper, final SimplePhotoModel item) {
                helper.setImageByUrl(R.id.iv_item, item.path, DeviceUtil.getQuoterWithOfScreen(getApplicationContext()));
            }
        };
        mCommonAdapter = new CommonAdapter<SimplePhotoModel>(this, photos_two, R.layout.item_iv) {
            @Override
            public void convert(ViewHolder helper, final SimplePhotoModel item) {
                helper.setImageByUrl(R.id.iv_item, item.path, DeviceUtil.getQuoterWithOfScreen(getApplicationContext()));
            }
        };
        // The picture grid shows mAdapter, so the pictures in photos are the ones the customer can
        // tap to preview.
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The preview receives the whole photos list and the tapped position, so it can
                // open at that picture.
                PhotoController.getInstance().startPreview(OrderDetailActivity.this, photos, position);
            }
        });

        ll_btn_eva = (LinearLayout) findViewById(R.id.ll_btn_eva);

        merge=findViewById(R.id.merge_payment);


        ivPayType = (ImageView) findViewById(R.id.ivPayType);
        tvPayType = (TextView) findViewById(R.id.tvPayType);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        tvLastPrice = (TextView) findViewById(R.id.tvLastPrice);
        tvPayPrice = (TextView) findViewById(R.id.tvPayPrice);
        mergepayment=(LinearLayout)findViewById(R.id.merge_payment);
    }

    /**
     * EventBus calls this on the main thread for every posted String event; only
     * "EVALUATE_SUCCESS" has an effect, closing this screen once the evaluation is done.
     */
    public void onEventMainThread(final String str) {
        if (str.equals("EVALUATE_SUCCESS")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //************百度导航****************************************************************/
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener;

    private void initBNaviEngineManager() {
        // Only engineInitSuccess changes state; after a failed start isSuccess stays false and
        // navigation taps do nothing.
        mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
            @Override
            public void engineInitStart() {
                DebugUtil.o("engineInitStart");
            }

            @Override
            public void engineInitSuccess() {
                DebugUtil.o("engineInitSuccess");
                isSuccess = true;
            }

            @Override
            public void engineInitFail() {
                DebugUtil.o("engineInitFail");
            }
        };
        mBaiduNaviManager = BaiduNaviManager.getInstance();
        // The engine is given the sdcard directory from DeviceUtil, and the authorization result
        // is only logged.
        mBaiduNaviManager.initEngine(this, DeviceUtil.getSdcardDir(), mNaviEngineInitListener,
                new LBSAuthManagerListener() {
                    @Override
                    public void onAuthResult(int i, String s) {
                        DebugUtil.o(s);
                    }
                }
        );
    }

    /**
     * Set to true by engineInitSuccess; launchNavigator needs it before building a route.
     */
    boolean isSuccess;

    private void launchNavigator(OrderDetail model) {
        // Only a missing user location produces a toast; an engine that is not ready or an empty
        // merchant longitude or latitude makes the tap do nothing without any message.
        if (mLocationModel == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.please_enable_gps);
        } else if (isSuccess && !StringUtils.isEmpty(model.longitude) && !StringUtils.isEmpty(model.latitude)) {
            // Longitude is passed before latitude, and both points use the BD09_MC coordinate
            // type, so stored location and order coordinates must be in that system.
            BNaviPoint endPoint = new BNaviPoint(
                    Double.parseDouble(model.longitude),
                    Double.parseDouble(model.latitude),
                    model.address,
                    BNaviPoint.CoordinateType.BD09_MC);
            BNaviPoint startPoint = new BNaviPoint(
                    mLocationModel.lon, mLocationModel.lat, mLocationModel.address,
                    BNaviPoint.CoordinateType.BD09_MC);
            // When the SDK is ready to navigate it hands over a Bundle, which onJumpToNavigator
            // forwards unchanged to BNavigatorActivity.
            mBaiduNaviManager.launchNavigator(this, startPoint,
                    endPoint, 1, true, 1,
                    new BaiduNaviManager.OnStartNavigationListener() {
                        @Override
                        public void onJumpToNavigator(Bundle bundle) {
                            DebugUtil.o("onJumpToNavigator");
                            Intent intent = new Intent(OrderDetailActivity.this, BNavigatorActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        @Override
                        public void onJumpToDownloader() {
                        }
                    });
        }

    }
    //****************************************************************/


}
