/*
 * Shows a merchant's profile (avatar, name, hours, amenity flags, address, phone, intro and photo
 * grid) and lets the user dial the shop or start navigation to it. onCreate reads the merchant id
 * and the stored user location, and starts the navigation engine, whose success callback sets
 * isSuccess. onCreateView binds the views and calls loadData. loadData needs the location,
 * requests the merchant data with the session id and coordinates, stores it in model and calls
 * fillUI. The click handlers read model, so dialing and navigation do nothing until a load has
 * succeeded.
 */
package com.norberen.jiayuclient.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.MerchantController;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.CompanyInfoModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.PictureItemModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.ui.activity.BNavigatorActivity;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.utils.CircleTransform;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.DeviceUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MerchantHomeReviewFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Null until the first successful response; onClick and launchNavigator both test it before
     * use.
     */
    private CompanyInfoModel model;
    private LocationModel mLocationModel;

    private String mMerchantId = "";

    private ImageView ivAvatar;
    private TextView tvNickname;
    private TextView tvOpeningHours;
    private CheckBox chkWifi;
    private CheckBox chkLobby;
    private CheckBox chkPos;
    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvIntro;
    private GridView gvImages;
    private TextView tvlblMerchantIntro;
    private TextView tvDistance;
    private TextView tvNavi;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugUtil.e(getArguments().toString());
        mMerchantId = getArguments().getString("BUNDLE_KEY_MERCHANT_ID");
        // May be null; loadData and launchNavigator then show a toast instead of using it.
        mLocationModel = UserController.getInstance().getUserLoc(getActivity());
        initBNaviEngineManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_merchanthome_subject, container, false);
        initialize(v);
        tvPhone.setOnClickListener(this);
        tvNavi.setOnClickListener(this);
        loadData();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initialize(View v) {

        ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
        tvNickname = (TextView) v.findViewById(R.id.tvNickname);
        tvOpeningHours = (TextView) v.findViewById(R.id.tvOpeningHours);
        chkWifi = (CheckBox) v.findViewById(R.id.chkWifi);
        chkLobby = (CheckBox) v.findViewById(R.id.chkLobby);
        chkPos = (CheckBox) v.findViewById(R.id.chkPos);
        tvAddress = (TextView) v.findViewById(R.id.tvAddress);
        tvPhone = (TextView) v.findViewById(R.id.tvPhone);
        tvIntro = (TextView) v.findViewById(R.id.tvIntro);
        gvImages = (GridView) v.findViewById(R.id.gvImages);
        tvlblMerchantIntro = (TextView) v.findViewById(R.id.tvlblMerchantIntro);
        tvDistance = (TextView) v.findViewById(R.id.tvDistance);
        tvNavi = (TextView) v.findViewById(R.id.tvNavi);
        tvNavi.setOnClickListener(this);

        // The three amenity checkboxes swallow all touches so the user cannot toggle them; this
        // class only changes their visibility.
        chkWifi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        chkLobby.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        chkPos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    private void fillUI() {

        // The avatar is requested only for a non-empty header URL, and CircleTransform is applied
        // to it before display.
        if (!StringUtils.isEmpty(model.header)) {
            Glide.with(getActivity()).load(model.header).
                    transform(new CircleTransform(getActivity())).into(ivAvatar);
        }

        tvNickname.setText(model.merchant_name);

        tvPhone.setText(model.tel);
        tvAddress.setText(model.address);
        tvOpeningHours.setText(model.business_time);

        // An empty intro hides its view, and that hidden state is read again further down to
        // decide whether to hide the section label.
        if (StringUtils.isEmpty(model.intro)) {
            tvIntro.setVisibility(View.GONE);
        } else {
            tvIntro.setText(model.intro);
        }

        // The distance is concatenated exactly as received: a label, then "3.2", then the unit
        // string, with no number formatting.
        tvDistance.setText(getString(R.string.jobs_lbl_distance) + model.distance + getString(R.string.unit_km));

        // Only the exact string "1" shows an amenity, and any other value hides it. Each flag must
        // be present in the response, since equals is called on it.
        chkWifi.setVisibility(model.wifi_enable.equals("1") ? View.VISIBLE : View.GONE);
        chkLobby.setVisibility(model.lounge_enable.equals("1") ? View.VISIBLE : View.GONE);
        chkPos.setVisibility(model.card_enable.equals("1") ? View.VISIBLE : View.GONE);

        // 设置商家环境图片
        if (model.pics != null && model.pics.size() > 0) {
            // Each picture becomes one photo entry: hs serves as both name and thumbnail, and hb
            // as the full path. The grid shows thumbnails, while the preview receives the whole
            // list.
            final List<SimplePhotoModel> imgs = new ArrayList<>();
            for (int i = 0; i < model.pics.size(); i++) {

                PictureItemModel item = model.pics.get(i);
                SimplePhotoModel simp = new SimplePhotoModel();
                simp.name = item.hs;
                simp.path = item.hb;
                simp.thumbnial = item.hs;
                imgs.add(simp);
            }

            CommonAdapter<SimplePhotoModel> commonAdapter = new CommonAdapter<SimplePhotoModel>(getActivity(),
                    imgs, R.layout.item_iv_no_padding) {
                @Override
                public void convert(ViewHolder helper, SimplePhotoModel item) {

                    // The image target size is a quarter of the grid's width, matching the four
                    // columns set just below, and it is read each time a cell is bound.
                    helper.setImageByUrl(R.id.iv_item, item.thumbnial, gvImages.getWidth() / 4);
                }
            };

            gvImages.setHorizontalSpacing(5);
            gvImages.setVerticalSpacing(5);
            gvImages.setNumColumns(4);

            gvImages.setAdapter(commonAdapter);

            gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // The grid position indexes imgs directly, because the adapter shows the
                    // entries in that same order.
                    PhotoController.getInstance().startPreview(getActivity(), imgs, position);
                }
            });

        } else {

            gvImages.setVisibility(View.GONE);
        }

        // The section label disappears only when both the intro and the photos are hidden. A
        // merchant with photos but no intro keeps the label.
        if (tvIntro.getVisibility() == View.GONE && gvImages.getVisibility() == View.GONE) {

            tvlblMerchantIntro.setVisibility(View.GONE);
        }

        // Tells other subscribers that this merchant is a favourite. It is posted each time a load
        // that fills the page succeeds with is_collect "1".
        if (model.is_collect.equals("1")) {

            EventBus.getDefault().post("SET_MERCHANT_FAVOURITE");
        }
    }

    private void loadData() {

        // Without a stored location no request is made; only a busy toast is shown, and nothing in
        // this class retries.
        if (mLocationModel == null) {
            ToastUtil.showToast(getActivity(), R.string.promote_network_busy_please_wait);
        } else {

            new BaseNetworkTask(false) {

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {

                    if (isSuccess) {

                        JsonParser parser = new JsonParser();

                        // The response body must be a JSON object, or getAsJsonObject throws.
                        JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                        model = new Gson().fromJson(jsonObject, CompanyInfoModel.class);
                        DebugUtil.o(response.response);

                        // a page that was left before the answer has no screen to fill
                        if (model != null && isAdded()) {
                            fillUI();
                        }
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {

                    // The session id comes from the stored user info, and the user's latitude and
                    // longitude are sent as strings built from the location model.
                    return MerchantController.getInstance().getCompanyIntroduction(mMerchantId,
                            UserController.getInstance().getUserInfo(getActivity()).member_session_id,
                            String.valueOf(mLocationModel.lat),
                            String.valueOf(mLocationModel.lon));
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tvNavi:
                // The model is passed even when it is still null; launchNavigator checks for that
                // and does nothing.
                launchNavigator(model);
                break;
            case R.id.tvPhone:

                if (model != null && !StringUtils.isEmpty(model.tel)) {
                    // 跳转到拨打电话界面，同时传递电话号码
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in and leaves the call
                    // to the user, so no call permission is involved.
                    Uri data = Uri.parse("tel:" + model.tel);
                    intent.setData(data);
                    startActivity(intent);
                }
                break;

        }
    }

    /**
     * Set only by the engine's success callback. Until it is set, tapping navigation silently does
     * nothing.
     */
    boolean isSuccess;
    private BaiduNaviManager mBaiduNaviManager;

    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener;

    private void initBNaviEngineManager() {
        mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
            public void engineInitStart() {
                DebugUtil.o("engineInitStart");
            }

            public void engineInitSuccess() {
                DebugUtil.o("engineInitSuccess");
                isSuccess = true;
            }

            public void engineInitFail() {
                DebugUtil.o("engineInitFail");
            }
        };

        mBaiduNaviManager = BaiduNaviManager.getInstance();

        // The engine is started with the SD card directory. Start, failure and auth results are
        // only logged, so only success changes state.
        mBaiduNaviManager.initEngine(getActivity(), DeviceUtil.getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {
            @Override
            public void onAuthResult(int i, String s) {
                DebugUtil.o(s);
            }
        });
    }

    private void launchNavigator(CompanyInfoModel model) {

        if (mLocationModel == null) {
            ToastUtil.showToast(getActivity(), R.string.please_enable_gps);
        } else if (isSuccess) {

            if (model != null) {
                // The merchant coordinates arrive as strings and must parse as numbers, or
                // parseDouble throws. Each point takes longitude before latitude, and both use the
                // BD09_MC coordinate type.
                BNaviPoint endPoint = new BNaviPoint(Double.parseDouble(model.longitude),
                        Double.parseDouble(model.latitude), model.address, BNaviPoint.CoordinateType.BD09_MC);
                BNaviPoint startPoint = new BNaviPoint(mLocationModel.lon,
                        mLocationModel.lat, mLocationModel.address, BNaviPoint.CoordinateType.BD09_MC);
                mBaiduNaviManager.launchNavigator(getActivity(), startPoint, endPoint,
                        1, true, 1, new BaiduNaviManager.OnStartNavigationListener() {
                            @Override
                            public void onJumpToNavigator(Bundle bundle) {
                                DebugUtil.o("onJumpToNavigator");
                                // The bundle handed over by the navigation manager is forwarded
                                // unchanged to the navigator activity.
                                Intent intent = new Intent(getActivity(), BNavigatorActivity.class);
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
}
