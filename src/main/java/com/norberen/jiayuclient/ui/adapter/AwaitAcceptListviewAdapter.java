/*
 * Shows JobModel entries in the same row layout that the order list uses, with a status icon and
 * buttons that depend on demand_status. It also shows the user name, date, info, services, a gift
 * remark and an optional price. Each row hides its price and remark first and then shows them
 * again only when there is data, so a recycled row never carries over values from another job.
 * Taps on both buttons go to the shared AllOrderListviewAdapter.MyOnClickListener callback with
 * the row position.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.JobModel;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.List;

public class AwaitAcceptListviewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private Context mContext;

    private List<JobModel> mDataSet;

    private AllOrderListviewAdapter.MyOnClickListener mListener;

    public AwaitAcceptListviewAdapter(Context ctx, List<JobModel> dataSet) {
        mContext = ctx;
        this.mDataSet = dataSet;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The listener gets taps from both buttons; the caller tells them apart by the view it
     * receives.
     */
    public AwaitAcceptListviewAdapter(Context mContext, List<JobModel> dataSet, AllOrderListviewAdapter.MyOnClickListener l) {
        this.mContext = mContext;
        this.mDataSet = dataSet;
        this.mInflater = LayoutInflater.from(mContext);
        this.mListener = l;
    }

    @Override
    public int getCount() {
        // The list is read directly, so it must not be null.
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_common_order, null);
            viewHolder = new AwaitAcceptListviewAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AwaitAcceptListviewAdapter.ViewHolder) convertView.getTag();
        }

        final JobModel job = mDataSet.get(position);

        // demand_status "2" shows the cancelled icon and "1" shows the taken icon, and both leave
        // only the delete button; any other value shows the modify and cancel-offer buttons and
        // hides the icon.
        if (job.demand_status.equals("2")) {
            viewHolder.ivStatus.setImageResource(R.drawable.ic_order_status_cancel);
            viewHolder.ivStatus.setVisibility(View.VISIBLE);
            viewHolder.tvButtonB.setText(R.string.delete);
            viewHolder.tvButtonA.setVisibility(View.GONE);
        } else if (job.demand_status.equals("1")){
            viewHolder.ivStatus.setImageResource(R.drawable.ic_order_status_taken);
            viewHolder.ivStatus.setVisibility(View.VISIBLE);
            viewHolder.tvButtonB.setText(R.string.delete);
            viewHolder.tvButtonA.setVisibility(View.GONE);
        } else {
            viewHolder.tvButtonA.setText(R.string.mod_the_offer);
            viewHolder.tvButtonA.setVisibility(View.VISIBLE);
            viewHolder.tvButtonB.setText(R.string.cancel_the_offer);
            viewHolder.ivStatus.setVisibility(View.GONE);
        }

        // Handlers are set again on each bind so that a recycled row reports its current position
        // and not an old one.
        viewHolder.tvButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(v, position);
            }
        });

        viewHolder.tvButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(v, position);
            }
        });

        viewHolder.tvUserName.setText(job.nick_name);
        // Each line is a label from string resources followed by the raw field; for example, the
        // date label is joined directly with reach_time.
        viewHolder.tvDate.setText(mContext.getString(R.string.jobs_lbl_date) + job.reach_time);
        viewHolder.tvInfo.setText(mContext.getString(R.string.jobs_lbl_info) + job.cart);
        viewHolder.tvProjects.setText(mContext.getString(R.string.jobs_lbl_subjects) + job.service_name);

        // Both price views are hidden here and shown again below only when the job has a price, so
        // a recycled row never shows the price of another job.
        viewHolder.tvPrice.setVisibility(View.GONE);
        viewHolder.tvLablePrice.setVisibility(View.GONE);
        // With a gift_count of 3, the remark reads as gift_prefix + "3" + gift_tail; a count of 0
        // hides it.
        if (job.gift_count == 0) {
            viewHolder.tvRemark.setVisibility(View.GONE);
        } else {
            viewHolder.tvRemark.setVisibility(View.VISIBLE);
            viewHolder.tvRemark.setText(mContext.getString(R.string.gift_prefix) + job.gift_count + mContext.getString(R.string.gift_tail));
        }

        String merchantPrice = job.price;
        if (!StringUtils.isEmpty(merchantPrice)) {

            viewHolder.tvPrice.setVisibility(View.VISIBLE);

            viewHolder.tvPrice.setText(mContext.getString(R.string.symbol_rmb) + merchantPrice);
            viewHolder.tvLablePrice.setVisibility(View.VISIBLE);

        }

        return convertView;
    }

    /**
     * Holds the child views of one row and is stored as the row's tag for reuse.
     */
    public static class ViewHolder {

        private ImageView ivIcon;

        private TextView tvUserName;

        private TextView tvDate;

        private TextView tvInfo;

        private TextView tvProjects;

        private TextView tvLablePrice;

        private TextView tvPrice;

        private TextView tvStatus;

        private TextView tvRemark;

        private TextView tvButtonA;

        private TextView tvButtonB;

        private ImageView ivStatus;

        public ViewHolder(View convertView) {
        }
    }

}
