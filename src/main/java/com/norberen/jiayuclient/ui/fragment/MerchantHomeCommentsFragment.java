/*
 * Shows a merchant's comments under a header that holds the overall star rating and its numeric
 * score. onCreate builds the list and adapter once and reads the merchant id from the arguments.
 * onCreateView inflates the pull-to-refresh list, attaches the header, binds the adapter and calls
 * loadData. On success, loadData writes the score into the header and replaces the contents of the
 * shared list, which the adapter then redraws.
 */
package com.norberen.jiayuclient.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.MerchantController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.CommentModel;
import com.norberen.jiayuclient.ui.adapter.CommentsListviewAdapter;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.DebugUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MerchantHomeCommentsFragment extends BaseFragment {

    private String mMerchantId = "";

    private PullToRefreshListView rlv;
    /**
     * The adapter holds this same list object, so loadData changes its contents in place rather
     * than assigning a new list.
     */
    private List<CommentModel> mData;
    private CommentsListviewAdapter mAdapter;

    RatingBar rbComplex;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = new ArrayList<>();
        mAdapter = new CommentsListviewAdapter(getActivity(), mData);
        // The fragment must be created with an arguments bundle, because the merchant id is read
        // from it here without a check.
        mMerchantId = getArguments().getString("BUNDLE_KEY_MERCHANT_ID");
    }

    private TextView tvMin;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.v_common_rlv, container, false);
        rlv = (PullToRefreshListView) v.findViewById(R.id.rlv);
        View header = inflater.inflate(R.layout.cp_lv_header_comments, null);
        rbComplex = (RatingBar) header.findViewById(R.id.rbRate);
        rbComplex.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Consuming every touch makes the rating bar display-only, so the user cannot
                // change the stars shown.
                return true;
            }
        });
        // The header is added before the adapter is set, since older Android ListViews reject
        // addHeaderView after setAdapter.
        rlv.getRefreshableView().addHeaderView(header);
        rlv.setAdapter(mAdapter);
        tvMin = (TextView) header.findViewById(R.id.tvMin);

        // This runs on every view creation, so coming back to the page fetches the comments again.
        loadData();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void loadData() {

        new BaseNetworkTask(false) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {

                if (isSuccess) {
                    DebugUtil.o(response.response);
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response.response).getAsJsonObject();
                    if (jsonObject.has("star")) {

                        double star = jsonObject.get("star").getAsDouble();
                        tvMin.setText("" + star);
                        // The score is shown as received, while the bar gets it rounded: 4.6 shows
                        // "4.6" and sets progress 5.
                        rbComplex.setProgress((int) Math.round(star));
                    }
                    if (jsonObject.has("list")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        Type listType = new TypeToken<ArrayList<CommentModel>>() {
                        }.getType();
                        List<CommentModel> listData = new Gson().fromJson(jsonArray, listType);
                        // The list is cleared and refilled only when "list" is present; a response
                        // without it keeps the previous comments.
                        mData.clear();
                        mData.addAll(listData);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {

                // Every load passes the fixed strings "1" and "20", and this class makes no other
                // request.
                return MerchantController.getInstance().getComments(mMerchantId, "1", "20");
            }
        }.execute();
    }
}
