/*
 * Backs a shopping-cart list in which each row is one merchant's cart entry. getView inflates one
 * sub-view per good into the row, fills in its name, intro and price, and adds every good's price
 * into the row total. Checkbox changes are written straight into the model objects of the shared
 * list, so the list itself carries selection state between redraws. Long press, the navigation
 * view and the pay view pass events to the OnEventTriggerListener, while the merchant checkbox
 * flips all its goods and then redraws the list.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.CartItemModel;
import com.norberen.jiayuclient.persistence.GoodsItemModel;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.utils.RMBFormatUtil;

import java.util.List;

/**
 * @清单 File Description:购物车列表的adapter
 */
public class ShopCartListViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<CartItemModel> mDataSet;
    private LayoutInflater mInflater;

    /**
     * Scratch references reassigned for each good's sub-view inside getView; after a row is bound
     * they hold only its last good's views and are not per-row state.
     */
    private CheckBox chkSelection;
    private TextView tvSubjectName;
    private TextView tvSubjectIntro;
    private TextView tvSubjectPrice;

    private OnEventTriggerListener mListener;

    /**
     * Callbacks for the three row actions; every call site checks mListener for null first, so the
     * adapter works without a listener.
     */
    public interface OnEventTriggerListener{
        void onDeleteItem(String merchant, String subjectId);//删除某条商品的事件
        void onPayClick(CartItemModel items);//点击去支付按钮的回调
        void onNaviClick(MerchantModel merchant);//点击导航的回调
    }

    /**
     * Keeps the given list by reference, so checkbox changes write into the caller's objects and
     * the caller's own edits show after notifyDataSetChanged.
     */
    public ShopCartListViewAdapter(List<CartItemModel> rescDatas, Context context,
                                   OnEventTriggerListener listener) {
        super();
        this.mDataSet = rescDatas;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        mListener = listener;
    }


    @Override
    public int getCount() {
        return this.mDataSet != null ? this.mDataSet.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the CartItemModel; callers index the list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cart, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CartItemModel cartItemModel = mDataSet.get(position);

        double totalPrice = 0;

        // A recycled row still holds the sub-views of the entry it showed before; without
        // clearing, goods would pile up across rebinds.
        holder.llItems.removeAllViews();

        for (int i = 0; i < cartItemModel.items.size(); i++) {
            // index and position are captured as finals so the checkbox listener can find this
            // exact good in mDataSet when it fires later.
            final int index=i;
            final GoodsItemModel goodsitem = cartItemModel.items.get(i);
            final View v = this.mInflater.inflate(R.layout.item_cart_subject, null);
            chkSelection = (CheckBox) v.findViewById(R.id.chkSelection);
            chkSelection.setChecked(false);
            tvSubjectName = (TextView) v.findViewById(R.id.tvSubjectName);
            tvSubjectIntro= (TextView) v.findViewById(R.id.tvSubjectIntro);
            tvSubjectPrice= (TextView) v.findViewById(R.id.tvSubjectPrice);
            tvSubjectName.setText(goodsitem.name);
            tvSubjectIntro.setText(goodsitem.intro);
            tvSubjectPrice.setText(RMBFormatUtil.getDoubleString(goodsitem.price));
            final String gid = goodsitem.server_id;

            // Long press asks the listener to delete this good, identified by its merchant's id
            // and the good's server id; returning true consumes the press.
            v.setOnLongClickListener(new View.OnLongClickListener() {// 长按触发
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                        mListener.onDeleteItem(cartItemModel.merchant.merchant_id,gid);
                    }
                    return true;
                }
            });

            chkSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                    // The model is the only place a tick survives, since these sub-views are
                    // rebuilt on every bind.
                    mDataSet.get(position).items.get(index).checked=isChecked;
                }
            });

            // Set after the listener is attached, so a stored true fires it and writes the same
            // value back; the model ends unchanged either way.
            chkSelection.setChecked(cartItemModel.items.get(i).checked);

            totalPrice += goodsitem.price;
            holder.llItems.addView(v);
        }
        holder.tvDistance.setText(cartItemModel.merchant.distance+mContext.getString(R.string.unit_km));
        holder.tvMerchantName.setText(cartItemModel.merchant.merchant_name);
        // String.valueOf gives Java's plain double text: goods of 12.5 and 7.5 show as "20.0",
        // counted whether ticked or not.
        holder.tvPrice.setText(String.valueOf(totalPrice));

        holder.tvNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onNaviClick(cartItemModel.merchant);
                }
            }
        });

        // Detaches the listener left over from the entry this recycled row showed before;
        // otherwise setting the box could fire it and overwrite that other entry's goods.
        holder.chkBtn.setOnCheckedChangeListener(null);
        holder.chkBtn.setChecked(mDataSet.get(position).merchant.checked);
        holder.chkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets all the merchant's goods and the merchant to the same state, then
                // notifyDataSetChanged rebinds rows so the goods' boxes show it.
                for(int i = 0;i<mDataSet.get(position).items.size(); i++)
                {
                    mDataSet.get(position).items.get(i).checked=isChecked;
                }
                mDataSet.get(position).merchant.checked = isChecked;
                notifyDataSetChanged();
            }
        });

        // The row's box already matches this merchant's flag here, so this call does not run the
        // listener above.
        holder.chkBtn.setChecked(mDataSet.get(position).merchant.checked);

        holder.tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Builds a separate CartItemModel with the same merchant and only the ticked
                    // goods: with goods A, B, C and only B ticked the listener gets the merchant
                    // and B; with none ticked it still fires, with no goods.
                    CartItemModel payItem = new CartItemModel();
                    payItem.merchant = cartItemModel.merchant;

                    for(int i=0;i<cartItemModel.items.size();i++){
                        if(cartItemModel.items.get(i).checked==true){
                            payItem.items.add(cartItemModel.items.get(i));
                        }
                    }
                    mListener.onPayClick(payItem);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row-level views of item_cart, looked up once per inflated row and kept as its
     * tag.
     */
    public static class ViewHolder {
        private TextView tvMerchantName;//商家名称
        private TextView tvDistance;//跟我的距离
        private TextView tvNavi;//导航
        private LinearLayout llItems;//商家下售卖的商品列表
        private TextView tvPrice;//商品价格总和
        private TextView tvPay;//去支付
        private CheckBox chkBtn;//是否选中此商品
        private RelativeLayout llChild;

        public ViewHolder(View v) {
            this.tvMerchantName = (TextView) v.findViewById(R.id.tvMerchantName);
            this.tvDistance=(TextView)v.findViewById(R.id.tvDistance);
            this.tvNavi=(TextView)v.findViewById(R.id.tvNavi);
            this.llItems = (LinearLayout) v.findViewById(R.id.llItems);
            this.tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            this.tvPay = (TextView) v.findViewById(R.id.tvPay);
            this.chkBtn = (CheckBox) v.findViewById(R.id.chkSelection);
            this.llChild = (RelativeLayout) v.findViewById(R.id.llChild);
        }
    }
}
