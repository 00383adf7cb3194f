/*
 * Lists one merchant's service items. convert fills each row from a SimpleSubjectModel and binds a
 * click on the row layout that starts SubjectDetailActivity with the item's id and the merchant id
 * given at construction. The kept Context serves both the price string and starting the activity.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.SimpleSubjectModel;
import com.norberen.jiayuclient.ui.activity.SubjectDetailActivity;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.utils.TimeFormatUtils;

import java.util.List;

/**
 * A merchant's service items: icon, name, time taken and starting price. A tap opens the item's
 * detail with its comments.
 */
public class SimpleSubjectListviewAdapter extends CommonAdapter<SimpleSubjectModel> {

    private Context mContext;
    private String mMerchantId;

    public SimpleSubjectListviewAdapter(Context context, List<SimpleSubjectModel> datas, String merchantId) {
        super(context, datas, R.layout.item_simple_subject);
        mContext = context;
        mMerchantId = merchantId;
    }

    @Override
    public void convert(ViewHolder helper, final SimpleSubjectModel item) {
        helper.setImageByUrl(R.id.ivIcon, item.icon);
        helper.setText(R.id.tvName, item.name);
        // The timeout string is parsed to a double before formatting, so it must hold a number; a
        // non-numeric value makes Double.parseDouble throw NumberFormatException.
        helper.setText(R.id.tvTime, TimeFormatUtils.minConvertDayHourMin(Double.parseDouble(item.timeout)));
        // price fills the format argument of the price_from string.
        helper.setText(R.id.tvPrice, mContext.getString(R.string.price_from, item.price));
        // A new listener is set on every bind and replaces the one from the row's previous item,
        // so a recycled row opens the item it now shows; item is final so the listener can capture
        // it.
        helper.setOnClickListener(R.id.llSubject, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SubjectDetailActivity.class);
                intent.putExtra(SubjectDetailActivity.BUNDLE_KEY_SUBJECT_ID, item.id);
                intent.putExtra(SubjectDetailActivity.BUNDLE_KEY_MERCHANT_ID, mMerchantId);
                mContext.startActivity(intent);
            }
        });
    }
}
