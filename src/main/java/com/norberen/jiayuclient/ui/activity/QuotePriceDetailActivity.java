/*
 * Shows the quote one merchant gave for one demand and lets the user accept it, chat with or call
 * the merchant, play the demand's voice note, view its pictures and navigate to the merchant.
 * onCreate reads the two ids from the Intent, binds the views, starts a single detail request and
 * starts the Baidu navigation engine in parallel. When the detail arrives, it is stored in
 * mOrderDetail and a fixed series of init methods fills each section, hiding the ones that have no
 * data. All three network tasks share the threadIsRunning flag, so only one of them runs at a
 * time. Click handling ignores every tap until mOrderDetail is set.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.norberen.jiayuclient.controller.DemandsController;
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
import com.norberen.jiayuclient.persistence.QuoteMessageModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.persistence.SubjectCategoryModel;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.utils.CircleTransform;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.DeviceUtil;
import com.norberen.jiayuclient.utils.RMBFormatUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.TimeFormatUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuotePriceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys; onCreate reads both, and if either is empty no detail is requested at
     * all.
     */
    public static final String DEMAND_ID = "DEMAND_ID";
    public static final String MERCHANT_ID = "MERCHANT_ID";
    /**
     * The subject fields below hold only the last row inflated by initSubjectItems; each row is
     * added to llSubjectList and then its references are overwritten.
     */
    private LinearLayout llSubjectList;
    private View item_subjects;
    private TextView tvSubjectName, tvTimeCoast, tvPrice;
    private TextView tvTotal;
    private LinearLayout llAdditionalSubject;
    private LinearLayout llBizRemark;
    private TextView tvlblBizRemark;
    private LinearLayout item_order_info;
    private TextView tvLblConsumerRemark;
    private ImageView ivVoice;
    private TextView tvVoice;
    private LinearLayout llVoice;
    private LinearLayout llOrderRemark;
    private TextView tvOrderRemarkContent;
    private GridView mGridView;
    /**
     * The same list backs the grid adapter and is passed to the photo preview on item click, so
     * initPictures fills it in place rather than replacing it.
     */
    private List<SimplePhotoModel> photos;
    private CommonAdapter mAdapter;
    private TextView tv_submit;
    private LinearLayout ll_talk_to_merchant;
    private LinearLayout ll_call_merchant;
    private TextView tvNavi;
    private TextView tvDistance;
    private TextView tvAdditionalSubject;
    private ImageView ivCustomerAvatar;
    private String voiceFile;
    private TextView tvCustomerName;
    private TextView tv_merchant_address;
    private String demand_id;
    private String merchant_id;
    private LayoutInflater mInflater;
    /**
     * Read once in onCreate; launchNavigator uses it as the start point and shows a GPS prompt
     * when it is null.
     */
    private LocationModel mLocationModel;
    /**
     * Stays null until loadData succeeds; onClick returns early while it is null.
     */
    private OrderDetail mOrderDetail;
    private BaiduNaviManager mBaiduNaviManager;
    // 判断网络请求是否繁忙
    private boolean threadIsRunning = false;
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener;
    /**
     * Becomes true only in engineInitSuccess; launchNavigator does nothing while it is false.
     */
    boolean isSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.quote_price_detail);
        demand_id = getIntent().getStringExtra(DEMAND_ID);
        merchant_id = getIntent().getStringExtra(MERCHANT_ID);
        mInflater = getLayoutInflater();
        photos = new ArrayList<>();
        mLocationModel = (UserController.getInstance().getUserLoc(this));
        // Views must be bound before initData, because the network callback writes into them and
        // initListener attaches to them.
        initialize();
        initData();
        initListener();

        initBNaviEngineManager();
    }

    private void initListener() {
        ll_call_merchant.setOnClickListener(this);
        ll_talk_to_merchant.setOnClickListener(this);
        llVoice.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tvNavi.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        DebugUtil.o("demand_id=" + demand_id + "merchantid=" + merchant_id);
        // With a missing id the page stays unfilled, and every click is then ignored because
        // mOrderDetail stays null.
        if (StringUtils.isEmpty(demand_id) || StringUtils.isEmpty(merchant_id)) {
            return;
        }

        loadData(true);
    }

    /**
     * 根据需求ID和商家ID获取报价详情
     */
    private void loadData(boolean loading) {
        if (threadIsRunning) {
            ToastUtil.showToast(this.getApplicationContext(), R.string.promote_network_busy_please_wait);
            return;
        }

        threadIsRunning = true;
        // The flag passed in decides whether BaseNetworkTask uses the loading view; onWorking runs
        // the request and onFinish receives its result.
        new BaseNetworkTask(getLoadingView(), this, loading) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccessful) {
                // Cleared before the init calls so that initVoiceView can start getVoice; if it
                // were cleared afterwards, getVoice would find the flag set and only show the busy
                // toast.
                threadIsRunning = false;
                if (isSuccessful) {
                    DebugUtil.o(response.response);
                    // On failure nothing below runs and the sections keep their layout defaults.
                    mOrderDetail = OrderDetail.fromJsonModel(response.response);

                    initMerchantInfo();
                    initSubjectItems(mOrderDetail.list);
                    initTotalCost();
                    initGift(mOrderDetail.gift);
                    initMerchantRemark();
                    initVoiceView();
                    initMemberRemark();
                    initPictures();
                    // Must come last because it reads the visibility that initVoiceView,
                    // initMemberRemark and initPictures have just set.
                    checkOrderVisible();
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return DemandsController.getInstance().getQuotePriceDetail(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, demand_id, merchant_id);
            }
        }.execute();
    }

    /**
     * 检查order_info是否显示
     */
    private void checkOrderVisible() {
        // The whole customer remark block, label included, is hidden only when the voice row, the
        // text remark and the picture grid are all gone.
        if (llVoice.getVisibility() == View.GONE && tvOrderRemarkContent.getVisibility() == View.GONE && mGridView.getVisibility() == View.GONE) {
            llOrderRemark.setVisibility(View.GONE);
            tvLblConsumerRemark.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化图片列表
     */
    private void initPictures() {
        if (mOrderDetail.pics.size() == 0) {
            mGridView.setVisibility(View.GONE);
        } else {
            // Each picture's hb value becomes the full path shown in the grid and its hs value the
            // thumbnail; every entry gets the same name and id.
            for (PictureItemModel picture : mOrderDetail.pics) {
                SimplePhotoModel mode = new SimplePhotoModel();
                mode.path = picture.hb;
                mode.thumbnial = picture.hs;
                mode.name = "name";
                mode.id = 1;
                photos.add(mode);
            }
            // The adapter holds the same photos list, so after appending it only needs to be told
            // to redraw.
            mAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * 初始化顾客备注
     */
    private void initMemberRemark() {
        // Hiding the text only is not enough to hide its section; checkOrderVisible then decides
        // about the label and container.
        if (StringUtils.isEmpty(mOrderDetail.description)) {
            tvOrderRemarkContent.setVisibility(View.GONE);
        } else {
            tvOrderRemarkContent.setText(mOrderDetail.description);
        }
    }

    /**
     * 初始化备注
     */
    private void initMerchantRemark() {
        if (StringUtils.isEmpty(mOrderDetail.remark)) {
            llBizRemark.setVisibility(View.GONE);
        } else {
            tvlblBizRemark.setText(mOrderDetail.remark);
        }
    }

    /**
     * 初始化语音视图
     */
    private void initVoiceView() {
        // A voice length of "0" means there is nothing to fetch; any other value starts the
        // download and is shown with a trailing double quote, e.g. "12" becomes 12''.
        if (mOrderDetail.voice_second.equals("0")) {
            llVoice.setVisibility(View.GONE);
        } else {
            getVoice(demand_id);
            tvVoice.setText(mOrderDetail.voice_second + "''");
        }
    }

    /**
     * 获取需求的语音文件
     *
     * @param demand_id
     */
    private void getVoice(final String demand_id) {
        if (demand_id == null) {
            return;
        }

        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
        } else {
            threadIsRunning = true;
            // Started without a loading view, so it runs without a loading indicator while the
            // detail sections are already visible.
            new BaseNetworkTask(this, false) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean isSuccessful) {
                    threadIsRunning = false;
                    if (isSuccessful) {
                        DebugUtil.o(response.response);
                        // The response is prefixed with a marker before VoiceController writes it
                        // to a file; voiceFile stays null until this succeeds, so tapping the
                        // voice row earlier plays nothing.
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

    /**
     * 初始化礼物
     *
     * @param gift
     */
    private void initGift(List<SubjectCategoryModel.SubjectCategoryItemModel> gift) {
        if (gift.size() == 0) {
            llAdditionalSubject.setVisibility(View.GONE);
        } else {
            StringBuffer sb = new StringBuffer();
            for (SubjectCategoryModel.SubjectCategoryItemModel item : gift) {
                // Each name is followed by the separator and the last character is deleted
                // afterwards; e.g. names A and B build "A、B、", which is trimmed to "A、B".
                sb.append(item.name).append("、");
            }
            tvAdditionalSubject.setText(sb.delete(sb.length() - 1, sb.length()));
        }
    }

    /**
     * 初始化总价格
     */
    private void initTotalCost() {
        if (mOrderDetail != null) {
            // total_price is formatted by RMBFormatUtil with the currency symbol string, while
            // per-subject prices below are formatted with null in its place.
            tvTotal.setText(RMBFormatUtil.getDoubleString(mOrderDetail.total_price, getString(R.string.symbol_rmb)));
        }
    }

    /**
     * 初始化主卖品
     *
     * @param list
     */
    private void initSubjectItems(List<SubjectCategoryModel.SubjectCategoryItemModel> list) {
        if (list.size() != 0) {
            for (SubjectCategoryModel.SubjectCategoryItemModel subjectCategoryItemModel : list) {
                item_subjects = mInflater.inflate(R.layout.item_ll_subjects, null);
                tvSubjectName = (TextView) item_subjects.findViewById(R.id.tvSubjectName);
                tvTimeCoast = (TextView) item_subjects.findViewById(R.id.tvTimeCoast);
                tvPrice = (TextView) item_subjects.findViewById(R.id.tvPrice);
                tvSubjectName.setText(subjectCategoryItemModel.name);

                // A time of "-1" makes the row keep its name but hide the duration, staying in the
                // layout because INVISIBLE keeps its space, and show the subjects_not_exist text
                // instead of a price.
                if (subjectCategoryItemModel.time.equals("-1")) {
                    tvTimeCoast.setVisibility(View.INVISIBLE);
                    tvPrice.setText(R.string.subjects_not_exist);
                } else {
                    // Otherwise time and price are parsed as doubles; time goes through
                    // TimeFormatUtils.minConvertDay for display.
                    tvTimeCoast.setText(TimeFormatUtils.minConvertDay(Double.valueOf(Double.parseDouble(subjectCategoryItemModel.time))));
                    tvPrice.setText(RMBFormatUtil.getDoubleString(Double.parseDouble(subjectCategoryItemModel.price), null));
                }
                llSubjectList.addView(item_subjects);
            }
        }
    }


    /**
     * 初始化商家信息
     */
    private void initMerchantInfo() {
        if (mOrderDetail.merchant_info != null) {
            // The merchant header image is cropped through CircleTransform, with ic_place_holder
            // shown when loading fails.
            Glide.with(getApplicationContext()).load(mOrderDetail.merchant_info.header).error(R.drawable.ic_place_holder).transform(new CircleTransform(this)).into(ivCustomerAvatar);
            tvCustomerName.setText(mOrderDetail.merchant_info.merchant_name);
            // City, area and street address are joined with no separator.
            tv_merchant_address.setText(mOrderDetail.merchant_info.city_name + mOrderDetail.merchant_info.area_name + mOrderDetail.merchant_info.address);
            // Distance is shown between the distance label and the km unit text, as received from
            // the server.
            tvDistance.setText(getString(R.string.jobs_lbl_distance) + mOrderDetail.merchant_info.distance + getString(R.string.unit_km));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_quoteprice_detail;
    }

    @Override
    public void onClick(View v) {
        if (mOrderDetail == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_submit:
                // Accepting the quote is only attempted while demand_status is "0"; with any other
                // status the tap does nothing.
                if (mOrderDetail.demand_status.equals("0"))
                    confirmDemands();
                break;
            case R.id.ll_talk_to_merchant:
                // 跳转到聊天页面

                if (mOrderDetail.merchant_info != null && !StringUtils.isEmpty(mOrderDetail.merchant_info.system_user_id)) {
                    Intent intent = new Intent(this, ChatActivity.class);
                    // system_user_id is parsed to an Integer both for the Intent extra and for the
                    // chat target record, so it has to be numeric text.
                    intent.putExtra("BUNDLE_KEY_TARGET_JID", Integer.valueOf(mOrderDetail.merchant_info.system_user_id));
                    ChatTargetModel chatTargetModel = new ChatTargetModel();
                    chatTargetModel.jid = Integer.valueOf(mOrderDetail.merchant_info.system_user_id);
                    chatTargetModel.header = mOrderDetail.merchant_info.header;
                    chatTargetModel.name = mOrderDetail.merchant_info.merchant_name;
                    chatTargetModel.type = 2;
                    // 更新聊天角色信息
                    ChatController.getInstance().updateUserInfo(getApplicationContext(), chatTargetModel);
                    startActivity(intent);
                }
                break;
            case R.id.ll_call_merchant:
                // 跳转到拨打电话页面
                if (mOrderDetail.merchant_info != null && !StringUtils.isEmpty(mOrderDetail.merchant_info.tel)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    intent.setData(Uri.parse("tel:" + mOrderDetail.merchant_info.tel));
                    startActivity(intent);
                }
                break;
            case R.id.llVoice:
                // 播放语音
                if (voiceFile != null) {
                    VoiceController.getInstance(getApplicationContext()).playFile(new File(voiceFile));
                }
                break;
            case R.id.tvNavi:
                // 启动导航
                if (mOrderDetail.merchant_info != null) {
                    launchNavigator(mOrderDetail);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择该用户的报价
     */
    private void confirmDemands() {
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
        } else {
            threadIsRunning = true;

            // Shows the loading view while the accept request runs.
            new BaseNetworkTask(getLoadingView(), this, true) {
                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean isSuccessful) {
                    threadIsRunning = false;
                    if (isSuccessful) {
                        ToastUtil.showToast(getApplicationContext(), R.string.confirm_demand_success);
                        // 发送确认需求的广播
                        EventBus.getDefault().post("CONFIRM_DEMAND_SUCCESS");
                        QuoteMessageModel model = new QuoteMessageModel();
                        model.bidCount = 0;
                        EventBus.getDefault().post(model);
                        finish();
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    // Sends the session id, the merchant id from merchant_info and the detail's
                    // own id; merchant_info is read here without a null check.
                    return DemandsController.getInstance().confirmDemand(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, mOrderDetail.merchant_info.id, mOrderDetail.id);
                }
            }.execute();
        }


    }

    private void initialize() {
        ivCustomerAvatar = (ImageView) findViewById(R.id.ivCustomerAvatar);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tv_merchant_address = (TextView) findViewById(R.id.tv_merchant_address);
        ll_talk_to_merchant = (LinearLayout) findViewById(R.id.ll_talk_to_merchant);
        ll_call_merchant = (LinearLayout) findViewById(R.id.ll_call_merchant);
        llSubjectList = (LinearLayout) findViewById(R.id.llSubjectList);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        llAdditionalSubject = (LinearLayout) findViewById(R.id.llAdditionalSubject);
        llBizRemark = (LinearLayout) findViewById(R.id.llBizRemark);
        tvlblBizRemark = (TextView) findViewById(R.id.tvBizRemark);
        item_order_info = (LinearLayout) findViewById(R.id.item_order_info);
        tvLblConsumerRemark = (TextView) findViewById(R.id.tv_lbl_consumer_remark);
        ivVoice = (ImageView) findViewById(R.id.ivVoice);
        tvVoice = (TextView) findViewById(R.id.tvVoice);
        llVoice = (LinearLayout) findViewById(R.id.llVoice);
        llOrderRemark = (LinearLayout) findViewById(R.id.llOrderRemark);
        tvOrderRemarkContent = (TextView) findViewById(R.id.tvOrderRemarkContent);
        mGridView = (GridView) findViewById(R.id.gv);
        // Each grid cell loads the item's full path, with the size from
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
                // The preview receives the whole photo list and the tapped position, so it can
                // page through all pictures.
                PhotoController.getInstance().startPreview(QuotePriceDetailActivity.this, photos, position);
            }
        });
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        // The submit button is made visible here regardless of the demand status; onClick applies
        // the status check.
        tv_submit.setVisibility(View.VISIBLE);
        tvNavi = (TextView) findViewById(R.id.tvNavi);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvAdditionalSubject = (TextView) findViewById(R.id.tvAdditionalSubject);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解除注册EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化导航工具
     */
    private void initBNaviEngineManager() {
        // The listener only logs its callbacks, apart from setting isSuccess on success.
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
        // The engine is given the SD card directory and an auth listener that only logs its
        // message.
        mBaiduNaviManager.initEngine(this, DeviceUtil.getSdcardDir(),
                mNaviEngineInitListener, new LBSAuthManagerListener() {
            @Override
            public void onAuthResult(int i, String s) {
                DebugUtil.o(s);
            }
        });
    }

    /**
     * 启动导航
     *
     * @param model 订单详情
     */
    private void launchNavigator(OrderDetail model) {
        // A missing user location gives a GPS toast; otherwise navigation needs both a ready
        // engine and non-empty merchant coordinates, or the tap does nothing.
        if (mLocationModel == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.please_enable_gps);
        } else if (isSuccess && !StringUtils.isEmpty(model.merchant_info.longitude) && !StringUtils.isEmpty(model.merchant_info.latitude)) {
            // The constructor takes longitude first, then latitude; both points are built as
            // BD09_MC coordinates.
            BNaviPoint endPoint = new BNaviPoint(Double.parseDouble(model.merchant_info.longitude), Double.parseDouble(model.merchant_info.latitude), model.merchant_info.address, BNaviPoint.CoordinateType.BD09_MC);
            BNaviPoint startPoint = new BNaviPoint(mLocationModel.lon, mLocationModel.lat, mLocationModel.address, BNaviPoint.CoordinateType.BD09_MC);
            mBaiduNaviManager.launchNavigator(this, startPoint, endPoint, 1, true, 1, new BaiduNaviManager.OnStartNavigationListener() {
                @Override
                public void onJumpToNavigator(Bundle bundle) {
                    DebugUtil.o("onJumpToNavigator");
                    // The Bundle from the SDK is forwarded unchanged to BNavigatorActivity.
                    Intent intent = new Intent(QuotePriceDetailActivity.this, BNavigatorActivity.class);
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
