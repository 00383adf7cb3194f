/*
 * Binds a list of OrderModel entries to rows of the item_lv_common_order layout and reuses
 * inflated rows through a ViewHolder kept in each row's tag. getView first fills the header image,
 * merchant name, time, order number, service and price. It then hides the views that depend on
 * status and shows only those that match the order's status string. Both action buttons pass the
 * tapped view and the row position to the optional MyOnClickListener, so the caller tells the two
 * buttons apart by the view and decides what each does for that status.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.OrderModel;
import com.norberen.jiayuclient.utils.CircleTransform;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.List;

public class AllOrderListviewAdapter extends BaseAdapter {

    private ImageView ivMerchentHeader;
    private TextView tvButtonA;
    private TextView tvButtonB;
    private TextView tvLablePrice;
    private TextView tvMerchentName;
    private TextView tvOrderNo;
    private TextView tvPrice;
    private TextView tvReachTime;
    private TextView tvRemark;
    private TextView tvStatus;
    private TextView tvSubjects;

    private LayoutInflater mInflater;

    private Context mContext;

    private List<OrderModel> mDataSet;

    private MyOnClickListener listener;

    /**
     * Callback that gets the tapped button and its row position; AwaitAcceptListviewAdapter also
     * uses this type for its buttons.
     */
    public interface MyOnClickListener {
        void onClick(View v, int position);
    }

    /**
     * With this constructor the listener stays null, and the click handlers then drop every button
     * tap.
     */
    public AllOrderListviewAdapter(Context ctx, List<OrderModel> dataSet) {
        mContext = ctx;
        mDataSet = dataSet;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The given listener gets taps from both tvButtonA and tvButtonB of every row.
     */
    public AllOrderListviewAdapter(Context ctx, List<OrderModel> dataSet, MyOnClickListener listener) {
        mContext = ctx;
        mDataSet = dataSet;
        mInflater = LayoutInflater.from(mContext);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The list is read directly, so it must not be null; items changed in it show up after the
        // list view next asks for rows.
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
            // The holder is built once per inflated row and stored as its tag, so a recycled row
            // skips the child view lookups.
            convertView = mInflater.inflate(R.layout.item_lv_common_order, null);
            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The handlers are set again on each bind and capture the final position, so a recycled
        // row never reports the position it showed before.
        final OrderModel order = mDataSet.get(position);
        viewHolder.tvButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, position);
                }
            }
        });

        viewHolder.tvButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, position);
                }
            }
        });

        // The header URL is loaded through CircleTransform; if the load fails, the default header
        // drawable is shown.
        Glide.with(mContext)
                .load(order.header)
                .error(R.drawable.ic_default_header)
                .transform(new CircleTransform(mContext))
                .into(viewHolder.ivMerchantHeader);

        viewHolder.tvMerchantName.setText(order.merchant_name);
        viewHolder.tvReachTime.setText(order.addtime);
        viewHolder.tvOrderNo.setText(order.order_no);
        viewHolder.tvSubjects.setText(order.service_name);

        // The price and its label appear only when total_price is non-empty; for example "88"
        // shows as the RMB symbol string followed by "88" in red, and an empty value hides both
        // views.
        String strPrice = order.total_price;
        if (!StringUtils.isEmpty(strPrice)) {
            viewHolder.tvPrice.setVisibility(View.VISIBLE);
            viewHolder.tvLablePrice.setVisibility(View.VISIBLE);
            viewHolder.tvPrice.setText(mContext.getString(R.string.symbol_rmb) + order.total_price);
            viewHolder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.jy_red));
            if (!StringUtils.isEmpty(order.pay_type)) {
            }
        } else {
            viewHolder.tvPrice.setVisibility(View.GONE);
            viewHolder.tvLablePrice.setVisibility(View.GONE);
        }

        // A recycled row keeps the views of the order it showed before: reset those set per status.
        viewHolder.tvRemark.setVisibility(View.GONE);
        viewHolder.tvStatus.setVisibility(View.GONE);
        viewHolder.tvButtonA.setVisibility(View.GONE);
        viewHolder.tvButtonB.setVisibility(View.GONE);

        // 根据项目当前状态显示不同组件
        if (order.status.equals("1")) { // 项目已完成

            // Status "1": the comment button appears only while member_comment is "0", and the
            // delete button always appears.
            if (order.member_comment.equals("0")) { // 未添加评价
                viewHolder.tvButtonA.setVisibility(View.VISIBLE);
                viewHolder.tvButtonA.setText(R.string.comment);
            } else { // 已添加评价
                viewHolder.tvButtonA.setVisibility(View.GONE);
            }

            viewHolder.tvButtonB.setVisibility(View.VISIBLE);
            viewHolder.tvButtonB.setText(R.string.delete);

        } else if (order.status.equals("4")){ // 待付款
            // Status "4": the pay button appears, and the price view and label are shown in red
            // whether or not total_price is empty, overriding the price block above.
            viewHolder.tvButtonA.setVisibility(View.VISIBLE);
            viewHolder.tvButtonA.setText(R.string.payment_go_to_pay);

            viewHolder.tvButtonB.setVisibility(View.GONE);

            viewHolder.tvStatus.setVisibility(View.GONE);
            viewHolder.tvPrice.setVisibility(View.VISIBLE);

            viewHolder.tvPrice.setText(mContext.getString(R.string.symbol_rmb) + order.total_price);
            viewHolder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.jy_red));
            viewHolder.tvLablePrice.setVisibility(View.VISIBLE);

        } else if (order.status.equals("2")) { // 项目已取消
            // Status "2": shows the failure text in the divider color with no buttons; the price
            // view follows whether total_price is empty, drawn in black, and the label keeps the
            // visibility set by the price block.
            viewHolder.tvStatus.setVisibility(View.VISIBLE);
            viewHolder.tvStatus.setText(R.string.cause_of_failure);
            viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.jy_divider));

            viewHolder.tvButtonA.setVisibility(View.GONE);
            viewHolder.tvButtonB.setVisibility(View.GONE);

            viewHolder.tvPrice.setVisibility(StringUtils.isEmpty(strPrice) ? View.GONE : View.VISIBLE);
            viewHolder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.jy_black));

        } else if (order.status.equals("0")) { // 确认预约

            // Status "0": only the cancel-order button appears, the price is hidden, and the
            // remark shows a tip; any other status keeps everything as it was reset above.
            viewHolder.tvButtonA.setVisibility(View.GONE);
            viewHolder.tvButtonB.setText(R.string.cancel_the_order);
            viewHolder.tvButtonB.setVisibility(View.VISIBLE);

            viewHolder.tvPrice.setVisibility(View.GONE);
            viewHolder.tvLablePrice.setVisibility(View.GONE);

            viewHolder.tvRemark.setText(R.string.tips_cancle_the_offer);
            viewHolder.tvRemark.setVisibility(View.VISIBLE);
            viewHolder.tvStatus.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches one row's child views so that getView can write to them on each bind without looking
     * them up again.
     */
    public static class ViewHolder {
        private ImageView ivMerchantHeader;
        private ImageView ivStatus;
        private TextView tvMerchantName;
        private TextView tvReachTime;
        private TextView tvOrderNo;
        private TextView tvSubjects;
        private TextView tvLablePrice;
        private TextView tvPrice;
        private TextView tvRemark;
        private TextView tvStatus;
        private TextView tvButtonA;
        private TextView tvButtonB;

        public ViewHolder(View convertView) {
            // The header and merchant name fields are looked up by the layout ids tvMerchent*, so
            // these fields must stay in step with those ids in the layout.
            ivMerchantHeader = (ImageView) convertView.findViewById(R.id.ivMerchentHeader);
            tvMerchantName = (TextView) convertView.findViewById(R.id.tvMerchentName);
            tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
            tvReachTime = (TextView) convertView.findViewById(R.id.tvReachTime);
            tvSubjects = (TextView) convertView.findViewById(R.id.tvSubjects);
            tvLablePrice = (TextView) convertView.findViewById(R.id.tvLablePrice);
            tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
            tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            tvButtonA = (TextView) convertView.findViewById(R.id.tvButtonA);
            tvButtonB = (TextView) convertView.findViewById(R.id.tvButtonB);
        }
    }

}
