/*
 * Fills each favourite-merchant row from a MerchantModel, joining model fields with string
 * resources read through the kept Context.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;

import java.util.List;

/**
 * Favourite merchants: avatar, name, service items, area and distance.
 */
public class MerchantListAdapter extends CommonAdapter<MerchantModel> {

    /**
     * Kept for the string resources used in convert, since the base class holds its Context
     * privately.
     */
    private Context mContext;

    public MerchantListAdapter(Context context, List<MerchantModel> datas) {
        super(context, datas, R.layout.item_fav_merchant);
        mContext = context;
    }

    @Override
    public void convert(ViewHolder helper, MerchantModel item) {
        helper.setImageByUrlToRound(R.id.ivMerchantHeader, item.header);
        helper.setText(R.id.tvMerchantName, item.merchant_name);
        helper.setText(R.id.tvSubjects, mContext.getString(R.string.jobs_lbl_subjects) + item.service_name);
        // Area and distance share one TextView, four spaces apart, with the km unit string
        // appended: area "X" and distance 3.2 give "X    3.2" followed by the unit.
        helper.setText(R.id.tvDistance, item.area_name + "    " + item.distance + mContext.getString(R.string.unit_km));
    }
}
