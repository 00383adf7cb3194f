/*
 * Inflates the mer_detail_merinfo layout and fills it from one MerchantDetail with the business
 * time, the intro text and a Wi-Fi indicator image. getView builds a new view on each call, and
 * the stored Context must be an Activity for the inflater cast.
 */
package com.norberen.jiayu.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberen.jiayu.activity.data_model.MerchantDetail;
import com.norberen.jiayuclient.R;

public class MerDetailMerInfoFragment {
    Context context;
    MerchantDetail merchantDetail;

    public MerDetailMerInfoFragment(MerchantDetail merchantDetail, Context context) {
        this.merchantDetail = merchantDetail;
        this.context = context;
    }

    public View getView() {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.mer_detail_merinfo, null);
        TextView tv_OrderTime = (TextView) view.findViewById(R.id.tv_OrderTime);
        TextView tv_merDetail_intro = (TextView) view.findViewById(R.id.tv_merDetail_intro);
        ImageView iv_isWIFIEnable = (ImageView) view.findViewById(R.id.iv_isWIFIEnable);
        tv_OrderTime.setText(merchantDetail.getBusiness_time());
        tv_merDetail_intro.setText(merchantDetail.getIntro());
        // A wifi_enable value of exactly "0" picks the first drawable and any other value picks
        // the second; the value must not be null, because equals is called on it.
        if (merchantDetail.getWifi_enable().equals("0")) {
            iv_isWIFIEnable.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_loc_progress);
        } else {
            iv_isWIFIEnable.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_loc_progress_bar);
        }
        return view;
    }
}
