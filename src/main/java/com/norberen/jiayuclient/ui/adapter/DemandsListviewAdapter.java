/*
 * Binds a list of DemandModel records to list rows, each showing a subject line, an arrival time,
 * a merchant-quote count and a status icon. The constructor keeps the caller's list and builds one
 * inflater; getCount and getView read that list on every call, so the row count follows whatever
 * the caller's list holds when the adapter is refreshed. getView recycles rows through a
 * ViewHolder stored as the view's tag. A separate helper fills a LinearLayout with one inflated
 * row per quoting merchant, and tapping a row opens the quote detail screen for that merchant and
 * demand.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.DemandModel;
import com.norberen.jiayuclient.ui.activity.QuotePriceDetailActivity;

import java.util.List;

public class DemandsListviewAdapter extends BaseAdapter{

    private Context mContext;
    private List<DemandModel> mDataSet;
    private LayoutInflater mInflater;

    /**
     * Caches the four child views of one inflated row, so a recycled row can be rebound without
     * repeating the findViewById lookups.
     */
    public static class ViewHolder{

        private TextView tv_subject;
        private TextView tv_reach_time;
        private TextView tv_merchant_count;
        private ImageView iv_demand_status;

        public ViewHolder(View v){
            this.tv_subject = (TextView)v.findViewById(R.id.tv_subject);
            this.tv_reach_time = (TextView)v.findViewById(R.id.tv_reach_time);
            this.tv_merchant_count = (TextView)v.findViewById(R.id.tv_merchant_count);
            this.iv_demand_status = (ImageView)v.findViewById(R.id.iv_demand_status);
        }
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it are seen by
     * getCount and getView.
     */
    public DemandsListviewAdapter(Context ctx,List<DemandModel> dataSet){
        this.mContext = ctx;
        this.mDataSet = dataSet;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A null view means a new row, which is inflated and given a fresh holder as its tag;
        // otherwise the row is recycled and its holder comes back from that tag.
        ViewHolder holder = null;
        if(view == null){
            view = mInflater.inflate(R.layout.item_demand_order_info,null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        final DemandModel model = mDataSet.get(i);
        // The count sits between two localized labels; for child_count 3 the text is the
        // total-price label, then 3, then the merchant-quote label.
        holder.tv_merchant_count.setText(this.mContext.getString(R.string.lbl_total_price) +model.child_count+ this.mContext.getString(R.string.lbl_merchant_quote));
        holder.tv_subject.setText(this.mContext.getString(R.string.subject_with_tail) +model.title);
        holder.tv_reach_time.setText(model.reach_time);
        // Visibility is reset first because a recycled row may still be hidden from an earlier
        // item whose status had no icon.
        holder.iv_demand_status.setVisibility(View.VISIBLE);
        // Status "1" shows the finished icon, "2" the canceled icon, and any other value hides the
        // icon; demand_status must not be null, since a switch on a null String throws
        // NullPointerException.
        switch (model.demand_status){
            case "1":
                holder.iv_demand_status.setImageResource(R.drawable.ic_demand_finished);
                break;
            case "2":
                holder.iv_demand_status.setImageResource(R.drawable.ic_demand_canceled);
                break;
            default:
                holder.iv_demand_status.setVisibility(View.GONE);
                break;
        }

        return view;
    }

    /**
     * Rebuilds the merchant list from scratch: existing children are removed first so repeated
     * calls do not stack duplicate rows, then one row per merchant is inflated and appended in
     * list order. The id argument is the demand id handed to the detail screen.
     */
    private void fillChildItem(List<DemandModel.DemandModelMerchant> child, LinearLayout mLyMerchantList, final String id) {

        mLyMerchantList.removeAllViews();

        for(final DemandModel.DemandModelMerchant model:child){

            View v = this.mInflater.inflate(R.layout.item_demand_merchant,null);
            ImageView iv_merchant_header = (ImageView)v.findViewById(R.id.iv_merchant_header);
            TextView tv_merchant_name = (TextView)v.findViewById(R.id.tv_merchant_name);
            TextView tv_distance = (TextView)v.findViewById(R.id.tv_distance);
            TextView tv_address = (TextView)v.findViewById(R.id.tv_address);
            TextView tv_price = (TextView)v.findViewById(R.id.tv_price);

            // The avatar loads asynchronously; if the load fails, the placeholder drawable is
            // shown instead.
            Glide.with(this.mContext)
                    .load(model.header)
                    .error(R.drawable.ic_place_holder)
                    .into(iv_merchant_header);

            tv_merchant_name.setText(model.merchant_name);
            // The address is the label followed by city, area and street, joined with no
            // separators.
            tv_address.setText(this.mContext.getString(R.string.address_lbl)+model.city_name+model.area_name+model.address);
            tv_distance.setText(this.mContext.getString(R.string.jobs_lbl_distance) +model.distance+ this.mContext.getString(R.string.unit_km));
            tv_price.setText(this.mContext.getString(R.string.quoted_price_with_tail) +model.total_price+ this.mContext.getString(R.string.unit_rmb));
            mLyMerchantList.addView(v);
            // Each listener captures its own merchant, so every row opens the detail for that
            // merchant together with the shared demand id.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.putExtra("MERCHANT_ID", model.merchant_id);
                    intent.putExtra("DEMAND_ID", id);
                    intent.setClass(mContext, QuotePriceDetailActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
