/*
 * Builds the home screen: a banner pager filled with the city's banner set that advances on a
 * timer, shortcut entries that open other activities, and a quote panel. The panel switches
 * between a plain request prompt and an animated "you have N merchant quotes" message. onCreate
 * registers with EventBus and restores the last saved QuoteMessageModel from PrefUtil, and
 * initViews then picks the panel state from it. QuoteMessageModel events on the main thread switch
 * the panel and save or clear the stored quote. Tapping the request area asks the server for an
 * open demand, then opens either the release screen or the undone-demand screen.
 */
package com.norberen.jiayuclient.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.norberen.jiayuclient.controller.DemandsController;
import com.norberen.jiayuclient.controller.HomeController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.BannerModel;
import com.norberen.jiayuclient.persistence.DemandModel;
import com.norberen.jiayuclient.persistence.QuoteMessageModel;
import com.norberen.jiayuclient.ui.activity.CarBeautyActivity;
import com.norberen.jiayuclient.ui.activity.DiscoverActivity;
import com.norberen.jiayuclient.ui.activity.MerchantActivity;
import com.norberen.jiayuclient.ui.activity.QuickWashActivity;
import com.norberen.jiayuclient.ui.activity.ReleaseDemandsActivity;
import com.norberen.jiayuclient.ui.activity.UndoneDemandActivity;
import com.norberen.jiayuclient.ui.activity.ViolationActivity;
import com.norberen.jiayuclient.ui.adapter.BannerViewPagerAdapter;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.PrefUtil;
import com.norberen.jiayuclient.utils.RichTextUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Each page of the pager is one BannerModel from mData.
     */
    private ViewPager vpBanner;
    private BannerViewPagerAdapter mAdapter;
    private LinearLayout rlPullRequest;
    private LinearLayout llQuickWash;
    private TextView tvMerchantNearBy;
    private TextView tvCarMeiRong;
    private TextView tvDiscover;
    private TextView tvQueryViolation;
    private TextView tvDesc;
    private RelativeLayout rlGetNewQuote;
    /**
     * Created in initViews and shared by reference with mAdapter. loadData clears and refills it
     * in place.
     */
    private List<BannerModel> mData;
    /**
     * Created by a successful banner load and cancelled in onDestroyView.
     */
    private Timer mAutoScrollTimer;
    private ImageView ivRing;
    private TextView tvTips;
    /**
     * Taken from ivRing's background in initViews. The cast requires that background to be an
     * AnimationDrawable.
     */
    private AnimationDrawable mAnimationDrawable;
    private ImageView ivPullRequest;
    private TextView tvQuoteCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unregister in onDestroy. While registered, EventBus delivers
        // QuoteMessageModel posts to onEventMainThread.
        EventBus.getDefault().register(this);
        // Restores a quote stored by an earlier event, so initViews can show the animated panel at
        // once. initViews checks the result for null before using it.
        mQuoteMessageModel = PrefUtil.getInstance(getActivity()).getQuoteMessage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_home, container, false);
        initViews(v);
        // Banners load without a loading indicator.
        loadData(false);
        return v;
    }

    public void loadData(final boolean showLoading) {
        new BaseNetworkTask(getActivity(), showLoading) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                    if (jsonObject.has("list")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        Type listType = new TypeToken<ArrayList<BannerModel>>() {
                        }.getType();
                        List<BannerModel> listData = new Gson().fromJson(jsonArray, listType);
                        // The banner set is replaced rather than appended, so repeated loads don't
                        // duplicate pages.
                        mData.clear();
                        mData.addAll(listData);
                    }
                    // The caption takes the first banner's title only. Nothing shown here updates
                    // it as the pager scrolls.
                    if (mData.size() > 0)
                        tvDesc.setText(mData.get(0).title);
                    mAdapter.notifyDataSetChanged();
                    // auto-scroll the banner every 5 seconds unless the user is touching it
                    if (getView() == null)
                        return;
                    // The timer thread only posts to vpBanner, so the page changes themselves run
                    // on the UI thread.
                    mAutoScrollTimer = new Timer();
                    // The task first runs with a delay of 0 and then repeats every 5000 ms.
                    mAutoScrollTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            vpBanner.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!vpBanner.isPressed()) {

                                        // Wraps from the last page back to the first. With 3
                                        // banners, the current item goes 0, 1, 2, 0.
                                        if (vpBanner.getCurrentItem() == mAdapter.getCount() - 1) {
                                            vpBanner.setCurrentItem(0);
                                        } else {
                                            int position = vpBanner.getCurrentItem();
                                            vpBanner.setCurrentItem(position + 1);
                                        }
                                    }
                                }
                            });
                        }
                    }, 0, 5000);

                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {

                // Banners are requested for the user's current city id.
                return HomeController.getInstance().getBannerSet(UserController.getInstance().getCityId(getActivity()));
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {

        // Stops the scroll task when the view goes away. The timer is null if no banner load has
        // succeeded yet.
        if (mAutoScrollTimer != null)
            mAutoScrollTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate, so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews(View v) {

        vpBanner = (ViewPager) v.findViewById(R.id.vpBanner);
        rlPullRequest = (LinearLayout) v.findViewById(R.id.rlPullRequest);
        llQuickWash = (LinearLayout) v.findViewById(R.id.llQuickWash);
        tvMerchantNearBy = (TextView) v.findViewById(R.id.tvMerchantNearBy);
        tvCarMeiRong = (TextView) v.findViewById(R.id.tvCarMeirong);
        tvDiscover = (TextView) v.findViewById(R.id.tvDiscover);
        tvQueryViolation = (TextView) v.findViewById(R.id.tvQueryViolation);
        tvDesc = (TextView) v.findViewById(R.id.tvDesc);
        rlGetNewQuote = (RelativeLayout) v.findViewById(R.id.rlGetNewQuote);
        tvTips = (TextView) v.findViewById(R.id.tvTips);
        tvQuoteCount = (TextView) v.findViewById(R.id.tvQuoteCount);
        ivPullRequest = (ImageView) v.findViewById(R.id.ivPullRequest);
        ivRing = (ImageView) v.findViewById(R.id.ivRing);
        mAnimationDrawable = (AnimationDrawable) ivRing.getBackground();

        // A new list is made for each view, so a recreated view has no banners until loadData
        // refills it.
        mData = new ArrayList<>();
        mAdapter = new BannerViewPagerAdapter(getActivity(), mData);
        // Asks the pager's parents not to intercept touch events, so horizontal swipes reach the
        // pager.
        vpBanner.
                requestDisallowInterceptTouchEvent(true);

        vpBanner.setAdapter(mAdapter);
        rlPullRequest.setOnClickListener(this);
        tvMerchantNearBy.setOnClickListener(this);
        tvCarMeiRong.setOnClickListener(this);
        tvDiscover.setOnClickListener(this);
        tvQueryViolation.setOnClickListener(this);
        llQuickWash.setOnClickListener(this);
        // Shows the animated quote panel when a stored quote with a non-zero bidCount was restored
        // in onCreate.
        if (mQuoteMessageModel != null && mQuoteMessageModel.bidCount != 0) {
            playAnima();
        }
    }

    /**
     * Latest quote shown in the panel; null means the plain request prompt. playAnima reads its
     * bidCount, so it must be set before playAnima runs.
     */
    QuoteMessageModel mQuoteMessageModel;

    /**
     * Called by EventBus on the main thread for each posted QuoteMessageModel. A non-zero bidCount
     * saves the model through DemandsController and shows the animated panel. A zero bidCount
     * restores the plain prompt and removes the stored quote.
     */
    public void onEventMainThread(QuoteMessageModel model) {
        if (model.bidCount != 0) {
            //处理cache
            DemandsController.getInstance().saveQuoteMessage(model, getActivity());
            mQuoteMessageModel = model;
            playAnima();


        } else {
            // stopAnima runs before the field is cleared and doesn't read the model.
            stopAnima();
            mQuoteMessageModel = null;

        }

    }

    private void stopAnima() {
        // Restores the plain request state: hides the quote panel, shows the request icon and
        // resets both texts. It also removes the stored quote from PrefUtil, so the next onCreate
        // won't restore it.
        mAnimationDrawable.stop();
        rlGetNewQuote.setVisibility(View.GONE);
        ivPullRequest.setVisibility(View.VISIBLE);
        tvQuoteCount.setText(R.string.pull_request);
        tvTips.setText(R.string.tips_pull_request);
        PrefUtil.getInstance(getActivity()).removeQuoteMessage();
    }

    private void playAnima() {
        // AnimationDrawable.start does nothing while the animation is running, so stopping it
        // first lets start below begin again when a new count arrives.
        mAnimationDrawable.stop();
        rlGetNewQuote.setVisibility(View.VISIBLE);
        ivPullRequest.setVisibility(View.GONE);
        // The coloured span ends at 2 plus the digit count of bidCount. For example, a bidCount of
        // 12 colours offsets 2 to 4.
        String temp = getString(R.string.you_have) + mQuoteMessageModel.bidCount + getString(R.string.have_merchant_quote);
        SpannableString ss = new SpannableString(temp);
        // Offset 2 is a fixed position in temp, so changing the you_have text changes which
        // characters get coloured.
        ss = RichTextUtil.SpannableString(getResources().getColor(R.color.jy_yellow), 2, 2 + String.valueOf(mQuoteMessageModel.bidCount).length(), ss);
        tvQuoteCount.setText(ss);
        tvTips.setText(R.string.press_to_check);
        mAnimationDrawable.start();
    }

    /**
     * Asks the server whether the user has an unfinished demand. An "isset" of "0" opens
     * ReleaseDemandsActivity, and any other value reads "list" and opens UndoneDemandActivity with
     * the first DemandModel. Nothing opens if the request fails, "isset" is absent or the list is
     * empty.
     */
    private void getUnique() {
        new BaseNetworkTask(false) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                // Logs the raw body before the success check.
                DebugUtil.e(response.response);
                if (success) {

                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                    if (jsonObject.has("isset")) {
                        if (jsonObject.get("isset").getAsString().equals("0")) {

                            startActivity(new Intent(getActivity(),ReleaseDemandsActivity.class));
                        } else {
                            JsonArray jsonArray = jsonObject.get("list").getAsJsonArray();

                            Type listType = new TypeToken<ArrayList<DemandModel>>() {
                            }.getType();

                            List<DemandModel> listData = new Gson().fromJson(jsonArray, listType);
                            if (listData.size() > 0) {
                                DebugUtil.e("hasData");
                                DemandModel demandModel = listData.get(0);
                                Intent intent = new Intent(getActivity(), UndoneDemandActivity.class);
                                // Passed as the DATA_SET extra. The putExtra overload used
                                // requires DemandModel to be Serializable or Parcelable.
                                intent.putExtra("DATA_SET", demandModel);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {

                // Reads the session id from the stored user info when the worker runs.
                return DemandsController.getInstance().getUnique(UserController.getInstance().getUserInfo(getActivity()).member_session_id);

            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Each shortcut opens its own activity directly. The request area instead runs getUnique,
        // which chooses the screen after a server round trip.
        switch (v.getId()) {
            case R.id.tvCarMeirong:
                startActivity(new Intent(getActivity(), CarBeautyActivity.class));
                break;
            case R.id.tvDiscover:
                startActivity(new Intent(getActivity(), DiscoverActivity.class));
                break;
            case R.id.tvMerchantNearBy:
                startActivity(new Intent(getActivity(), MerchantActivity.class));
                break;
            case R.id.tvQueryViolation:
                startActivity(new Intent(getActivity(), ViolationActivity.class));
                break;
            case R.id.llQuickWash:
                startActivity(new Intent(getActivity(), QuickWashActivity.class));
                break;
            case R.id.rlPullRequest:
                getUnique();
                break;
        }
    }
}
