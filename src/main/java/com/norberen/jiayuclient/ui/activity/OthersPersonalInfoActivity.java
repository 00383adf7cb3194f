/*
 * Shows another user's profile. onCreate reads the target user id and nickname from the launching
 * Intent and sets a title bar whose right-hand text opens ReportActivity for that user. It then
 * binds the views, which also starts one background request for the profile. When that request
 * succeeds, the JSON body is parsed into a PersonalInfoModel and fillUI copies its fields into the
 * views. If the request fails or parsing yields no model, the views are left unchanged.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.PersonalInfoModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.UnscrollableGridview;
import com.norberen.jiayuclient.utils.CircleTransform;
import com.norberen.jiayuclient.utils.DebugUtil;

import java.util.List;

/**
 * 他人个人主页
 */

public class OthersPersonalInfoActivity extends BaseActivity{

    /**
     * Intent extra key for the nickname that prefixes the title. Callers put it next to the user
     * id extra.
     */
    public static final String NICK_NAME = "NICK_NAME";
    private String system_user_id;//userid
    private String nick_name;//昵称

    private ImageView ivAvatar;
    private TextView tvUserName;
    private TextView tvSignature;
    private TextView tvCarBrand;
    private TextView tvCarModel;
    private UnscrollableGridview gv;
    private LinearLayout llBottom;
    private TextView tvSex;
    private TextView tvDriveAge;
    private LinearLayout tvFriends;
    private TextView tvHobbits;
    private TextView tvFrequentLocations;
    private TextView tvPersonalDesc;
    private TextView tvChat;
    private ScrollView scrollView;

    private PersonalInfoModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same key is reused when forwarding to ReportActivity, so both screens agree on how
        // the user id is passed.
        system_user_id = getIntent().getStringExtra("BUNDLE_KEY_TARGET_JID");
        nick_name = getIntent().getStringExtra(NICK_NAME);
        getTitleBar().setTitle(nick_name+getString(R.string.personal_homepage)).setRightTextViewRes(R.string.report).setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OthersPersonalInfoActivity.this,ReportActivity.class);
                i.putExtra("BUNDLE_KEY_TARGET_JID",system_user_id);
                startActivity(i);

            }
        });

        // initialize also calls loadData, so the profile request is already under way when
        // initAdapter builds the photo adapter.
        initialize();
        initAdapter();
    }

    private List<SimplePhotoModel> mDataSet;
    private CommonAdapter mCommonAdapter;

    private void initAdapter(){
        // Each cell inflates item_iv_no_padding and loads the photo's thumbnail URL into iv_item
        // through the ViewHolder helper.
        mCommonAdapter = new CommonAdapter<SimplePhotoModel>(this,mDataSet,R.layout.item_iv_no_padding) {
            @Override
            public void convert(ViewHolder helper, SimplePhotoModel item) {
                helper.setImageByUrl(R.id.iv_item ,item.thumbnial);
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_others_personal;
    }

    private void initialize(){
        tvChat = (TextView) findViewById(R.id.tvChat);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvSignature = (TextView) findViewById(R.id.tvSignature);
        tvCarBrand = (TextView) findViewById(R.id.tvCarBrand);
        tvCarModel = (TextView) findViewById(R.id.tvCarModel);
        gv = (UnscrollableGridview) findViewById(R.id.gv);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvDriveAge = (TextView) findViewById(R.id.tvDriveAge);
        tvFriends = (LinearLayout) findViewById(R.id.tvFriends);
        tvHobbits = (TextView) findViewById(R.id.tvHobbits);
        tvFrequentLocations = (TextView) findViewById(R.id.tvFrequentLocations);
        tvPersonalDesc = (TextView) findViewById(R.id.tvPersonalDesc);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // loadData must come after every findViewById, because its success callback writes into
        // these view fields.
        loadData();
    }

    private void loadData() {
        // onWorking returns the HTTP response, and onFinish receives it with a success flag. The
        // loading view passed here belongs to this activity.
        new BaseNetworkTask(getLoadingView() , this ,true) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if(success){
                    DebugUtil.o(response.response);
                    JsonParser jsonParser = new JsonParser();
                    // The body must be a JSON object. Gson's getAsJsonObject throws on any other
                    // top-level element.
                    JsonObject jsonObject = jsonParser.parse(response.response).getAsJsonObject();
                    model = PersonalInfoModel.fromJson(jsonObject);
                    // Only a non-null model reaches fillUI. Otherwise the screen keeps its layout
                    // defaults.
                    if(model!=null){
                        fillUI(model);
                    }
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // The request pairs the signed-in user's session id with the target user id from
                // the Intent.
                return UserController.getInstance().getPersonalInfo(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, system_user_id);
            }
        }.execute();
    }

    private void fillUI(PersonalInfoModel model) {
        // The avatar URL from model.header is centre-cropped and drawn through CircleTransform
        // into ivAvatar.
        Glide.with(this).load(model.header)
                .transform(new CircleTransform(this))
                .centerCrop()
                .into(ivAvatar);
        tvUserName.setText(model.nick_name);
        tvSignature.setText(model.signature);
        tvDriveAge.setText(model.driving_exp);
        tvHobbits.setText(model.interests);
        tvFrequentLocations.setText(model.haunts);
        tvPersonalDesc.setText(model.personal_description);
        // A gender of "0" shows the female string, and every other value shows the male string.
        tvSex.setText(model.gender.equals("0")?R.string.female:R.string.male);
        tvCarBrand.setText(model.model_name);
        tvCarModel.setText(model.cart_model);
        tvFrequentLocations.setText(model.haunts);
        tvHobbits.setText(model.interests);
    }
}
