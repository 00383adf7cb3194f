/*
 * Binds each DemandModelMerchant to an item_undone_demand row through CommonAdapter's convert
 * callback, filling name, header, address, price and distance. Taps on the navigation and accept
 * views both go to one shared MyOnClickListener with the row position, so the listener tells them
 * apart by the view it receives.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.view.View;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.DemandModel;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;

import java.util.List;

public class UndoneMerchantListAdapter extends CommonAdapter<DemandModel.DemandModelMerchant> {

    private Context mContext;
    private List<DemandModel.DemandModelMerchant> mDatas;
    private AllOrderListviewAdapter.MyOnClickListener mListener;

    /**
     * Both constructors ignore itemLayoutId and always use item_undone_demand; this one leaves
     * mListener unset.
     */
    public UndoneMerchantListAdapter(Context context, List<DemandModel.DemandModelMerchant> datas, int itemLayoutId) {
        super(context,datas,R.layout.item_undone_demand);
        this.mContext=context;
        this.mDatas=datas;
    }

    public UndoneMerchantListAdapter(Context context, List<DemandModel.DemandModelMerchant> datas, int itemLayoutId,
                                     AllOrderListviewAdapter.MyOnClickListener listener) {
        super(context,datas,R.layout.item_undone_demand);
        this.mContext=context;
        this.mDatas=datas;
        this.mListener = listener;
    }

    @Override
    public void convert(final ViewHolder helper, DemandModel.DemandModelMerchant item) {

        helper.setText(R.id.tvMerchantName, item.merchant_name);
        helper.setImageByUrlToRound(R.id.ivMerchantHeader,item.header);
        helper.setText(R.id.tvAddress, item.address);
        // A TextView only scrolls marquee-ellipsized text while selected, so this sets that state
        // on the address.
        helper.getView(R.id.tvAddress).setSelected(true);
        // The currency symbol string is joined with total_price by plain Java string conversion.
        helper.setText(R.id.tvPrice, mContext.getResources().getString(R.string.symbol_rmb)+ (item.total_price));
        helper.setText(R.id.tvDistance,item.distance+mContext.getString(R.string.unit_km));

        helper.setOnClickListener(R.id.tvNavi, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到导航
                mListener.onClick(v,helper.getPosition());
            }
        });

        helper.setOnClickListener(R.id.tvAccept, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(v,helper.getPosition());
            }
        });
    }
}
