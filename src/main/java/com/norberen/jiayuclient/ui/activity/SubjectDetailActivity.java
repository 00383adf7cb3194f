/*
 * Shows a subject's detail: a header with a banner pager, name, time and introduction, above a
 * pull-to-refresh list of comments. initialize sets the adapter over mCommentData, adds the
 * header, registers the refresh listener and calls loadData(true). One request returns both the
 * comments under "list" and the detail under "service". onFinish replaces the comments and refills
 * the header. mIsLoading stops a pull from starting a second request while one is running.
 */
package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.SubjectsController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.BannerModel;
import com.norberen.jiayuclient.persistence.CommentModel;
import com.norberen.jiayuclient.persistence.PictureItemModel;
import com.norberen.jiayuclient.persistence.SubjectServiceModel;
import com.norberen.jiayuclient.ui.adapter.BannerViewPagerAdapter;
import com.norberen.jiayuclient.ui.adapter.CommentsListviewAdapter;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SubjectDetailActivity extends BaseActivity {
    /**
     * 项目id
     */
    public static final String BUNDLE_KEY_SUBJECT_ID = "BUNDLE_KEY_SUBJECT_ID";

    /**
     * 商家id
     */
    public static final String BUNDLE_KEY_MERCHANT_ID = "BUNDLE_KEY_MERCHANT_ID";

    private ViewPager vpBanner;
    private TextView tvSubjectName;
    private TextView tvTimeCoast;
    private TextView tvSubjectDetail;

    private List<CommentModel> mCommentData;
    private PullToRefreshListView rlv;
    private CommentsListviewAdapter mCommentsAdapter;
    /**
     * Set to true when a request starts and back to false in onFinish, whether or not the request
     * succeeded.
     */
    private boolean mIsLoading = false;
    private String mMerchantId;
    private String mSubjectId;
    private SubjectServiceModel mSubjectServiceModel;

    @Override
    public int getLayoutId() {
        return R.layout.v_common_rlv;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.subject_detail);
        // Both ids go to getSubjectComments. Either is null if its extra is missing.
        mSubjectId = getIntent().getStringExtra(BUNDLE_KEY_SUBJECT_ID);
        mMerchantId = getIntent().getStringExtra(BUNDLE_KEY_MERCHANT_ID);

        initialize();
    }

    private void initialize() {
        rlv = (PullToRefreshListView) findViewById(R.id.rlv);
        mCommentData = new ArrayList<>();
        mCommentsAdapter = new CommentsListviewAdapter(getApplicationContext(), mCommentData);
        View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ac_subject_detail_header, null);

        vpBanner = (ViewPager) headerView.findViewById(R.id.vpBanner);
        tvSubjectName = (TextView) headerView.findViewById(R.id.tvSubjectName);
        tvTimeCoast = (TextView) headerView.findViewById(R.id.tvTimeCoast);
        tvSubjectDetail = (TextView) headerView.findViewById(R.id.tvSubjectDetail);

        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView after an adapter is set.
        rlv.getRefreshableView().addHeaderView(headerView);
        rlv.setAdapter(mCommentsAdapter);
        rlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull during a load starts nothing. The refresh indicator is still cleared when
                // the running request's onFinish calls onRefreshComplete.
                if (!mIsLoading) {
                    loadData(false);
                }
            }
        });

        loadData(true);
    }

    /**
     * 加载数据后填充头部
     */
    private void fillHeader() {
        tvSubjectName.setText(mSubjectServiceModel.service_name);
        // timeout is shown as the raw string from the server, with no formatting.
        tvTimeCoast.setText(mSubjectServiceModel.timeout);
        tvSubjectDetail.setText(mSubjectServiceModel.intro);

        List<BannerModel> bannerData = new ArrayList<>();
        // Each picture's hb field becomes one banner url, in order.
        for (int i = 0; i < mSubjectServiceModel.pics.size(); i++) {
            PictureItemModel picture = mSubjectServiceModel.pics.get(i);
            BannerModel model = new BannerModel();
            model.url = picture.hb;
            bannerData.add(model);
        }
        vpBanner.setAdapter(new BannerViewPagerAdapter(getApplicationContext(), bannerData));
    }

    private void loadData(boolean shouldShowLoading) {
        mIsLoading = true;
        new BaseNetworkTask(getLoadingView(), shouldShowLoading) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                if (isSuccess) {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                    if (jsonObject.has("list")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        Type listType = new TypeToken<ArrayList<CommentModel>>() {
                        }.getType();
                        List<CommentModel> listData = new Gson().fromJson(jsonArray, listType);

                        // Comments are replaced, not appended, because every request asks for the
                        // same first page.
                        mCommentData.clear();
                        mCommentData.addAll(listData);
                        mCommentsAdapter.notifyDataSetChanged();
                    }

                    if (jsonObject.has("service")) {
                        JsonElement serviceItem = jsonObject.get("service");
                        mSubjectServiceModel = new Gson().fromJson(serviceItem, SubjectServiceModel.class);
                        fillHeader();
                    }
                }
                // Reset on both success and failure so the next pull can load again.
                mIsLoading = false;
                rlv.onRefreshComplete();
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                // Always asks for page "1" with a size of "20", so at most the first 20 comments
                // are shown. No session id is sent.
                return SubjectsController.getInstance().getSubjectComments(
                        mMerchantId,
                        mSubjectId,
                        String.valueOf(1),
                        String.valueOf(20)
                );
            }
        }.execute();
    }
}
