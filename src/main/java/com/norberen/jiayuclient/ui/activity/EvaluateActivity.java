/*
 * Lets the user rate one order's subject categories, add a text comment and submit both. onCreate
 * reads the order number from the EVALUATE_DATA extra and starts loadData when it is not empty.
 * loadData fetches the order detail, replaces list with the detail's items and calls fillUi.
 * fillUi adds one rating row per item whose price is not "-1", and each row writes its rating back
 * into that item. comment turns those ratings into comma-joined id and star strings and sends them
 * with the feedback text, using threadIsRunning to block a second submit while one is in flight.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.OrdersController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.OrderDetail;
import com.norberen.jiayuclient.persistence.SubjectCategoryModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.utils.RMBFormatUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener {


    public static final String EVALUATE_DATA = "EVALUATE_DATA";


    private OrderDetail mOrderDetail;
    private ImageView ivFace;
    private TextView tvMerchantName;
    private TextView tvPrice;
    private LinearLayout llChild;
    private EditText etFeedBack;


    /**
     * Order number taken from the launching intent; it is used for both the detail request and the
     * comment request.
     */
    private String  order_no;
    /**
     * Starts empty so comment and fillUi can iterate before data arrives; loadData replaces it
     * with the order detail's items. Items whose price is "-1" are neither shown nor submitted.
     */
    private List<SubjectCategoryModel.SubjectCategoryItemModel> list;
    SubjectCategoryModel.SubjectCategoryItemModel model;
    private TextView tvShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right text view submits with the loading view shown. The left image view posts
        // GO_TO_FINISHED_ORDER and closes, the same as pressing back.
        getTitleBar().setTitle(R.string.evaluate).setRightTextViewRes(R.string.submit)
                .setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        comment(true);
                    }
                })
                .setOnClickListener(TitleBar.TITLEBAR_LEFT_IMAGEVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post("GO_TO_FINISHED_ORDER");
                        finish();
                    }
                })
        ;




        order_no = getIntent().getStringExtra(EVALUATE_DATA);
        list= new ArrayList<>();
        // With a missing or empty order number nothing is loaded, so list stays empty and no
        // rating rows are added.
        if (!StringUtils.isEmpty(order_no)) {
            loadData(order_no);
        }
        // fillUi writes into the views bound here, so the detail response has to be handled after
        // onCreate has run this call.
        initialize();

    }

    /**
     * Ratings are read from the items in list, not from the RatingBars, so only changes made
     * through the listeners set in fillUi are sent.
     */
    private void comment(boolean showLoading) {
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
        } else {

            StringBuffer star_ids = new StringBuffer();
            StringBuffer category_ids = new StringBuffer();
            if (list != null && list.size() != 0) {

                // Example: two shown items with ids 3 and 5, rated 4.0 and 2.5, build star_ids
                // "4.0,2.5" and category_ids "3,5" once the trailing commas are removed. Both
                // strings keep the same item order, so position i in one matches position i in the
                // other.
                for (SubjectCategoryModel.SubjectCategoryItemModel model : list) {
                    if (!model.price.equals("-1")) {
                        // A shown item with no rating stops the whole submit with a toast, and no
                        // request is sent.
                        if (StringUtils.isEmpty(model.starts)) {
                            ToastUtil.showToast(getApplicationContext(), R.string.toast_please_evaluate);

                            return;
                        }
                        star_ids.append(model.starts).append(",");
                        category_ids.append(model.id).append(",");
                     }
                }
            }

            // strip the trailing comma
            if (category_ids.length() > 0) {
                category_ids.delete(category_ids.length() - 1, category_ids.length());
            }
            if (star_ids.length() > 0) {
                star_ids.delete(star_ids.length() - 1, star_ids.length());
            }


            // With an empty list both id strings stay empty and only the text comment is sent.
            final String content = etFeedBack.getText().toString();
            threadIsRunning = true;
            new BaseNetworkTask(getLoadingView(), this, showLoading) {
                @Override
                protected JiaYuHttpResponse onWorking() {

                    return OrdersController.getInstance().comment(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, order_no ,content,category_ids.toString(),star_ids.toString());
                }

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    // Cleared on failure as well, so the user can tap submit again. A failed
                    // response leaves the screen open with the ratings kept.
                    threadIsRunning = false;
                    if (success) {

                        ToastUtil.showToast(getApplicationContext(), R.string.evaluate_success);
                        EventBus.getDefault().post("EVALUATE_SUCCESS");
                        finish();
                    }
                }


            }.execute();
        }
    }

    private void fillUi() {
        tvMerchantName.setText(mOrderDetail.merchant_name);
        tvPrice.setText(RMBFormatUtil.getDoubleString(mOrderDetail.last_price, getString(R.string.symbol_rmb)) + getString(R.string.unit_rmb));
        // The loop index, not a view position, ties each RatingBar to its item, so hidden "-1"
        // items do not shift the mapping.
        for(int i=0 ;i<list.size();i++){
            if(!list.get(i).price.equals("-1")){
                View v=getLayoutInflater().inflate(R.layout.item_evaluate,null);
                TextView subject= (TextView) v.findViewById(R.id.tvSubjectName);
                subject.setText(list.get(i).name+getString(R.string.maohao));
                RatingBar rat= (RatingBar) v.findViewById(R.id.rbRate);
                // Reset before the listener is attached, so this does not write to starts. Only a
                // change made later reaches the item.
                rat.setRating(0);
                final int finalI = i;
                rat.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                        // Stored as String.valueOf(float), so a rating of 4 is sent as "4.0".
                        list.get(finalI).starts= String.valueOf(rating);
                    }
                });
                llChild.addView(v);
            }


        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_payresult;
    }


    /**
     * Set only in comment and cleared only in its onFinish; loadData does not check or set it.
     */
    private boolean threadIsRunning;
    private void loadData(String order_no) {
        new BaseNetworkTask(getLoadingView(), this, true) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    mOrderDetail = OrderDetail.fromJsonModel(response.response);
                    list=mOrderDetail.list;
                    fillUi();
                }

            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return OrdersController.getInstance().getOrderDetails(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, order_no);
            }
        }.execute();
    }


    private void initialize() {
        ivFace = (ImageView) findViewById(R.id.ivFace);
        tvMerchantName = (TextView) findViewById(R.id.tvMerchantName);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        llChild= (LinearLayout) findViewById(R.id.llChild);
        etFeedBack= (EditText) findViewById(R.id.etFeedBack);
        tvShare= (TextView) findViewById(R.id.tvShare);
        tvShare.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post("GO_TO_FINISHED_ORDER");
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.tvShare:
                Intent it = new Intent(Intent.ACTION_SEND);
                // Shares plain text made of the share title, the payment share URL and the current
                // user's id, through the system chooser.
                it.putExtra(Intent.EXTRA_TEXT,getString(R.string.share_title) +getString(R.string.share_url_payment)+ UserController.getInstance().getUserInfo(getApplicationContext()).id);
                it.setType("text/plain");
                startActivity(Intent.createChooser(it, getString(R.string.share)));
                break;
        }

    }
}
