/*
 * Renders system messages as list rows: each row shows the message's raw data text and converted
 * date, then parses that data as a JSON object to read an order number. The message type picks a
 * fixed title. For types 6 and 8 it also replaces the body text and makes the row open a screen:
 * the pay screen with the order number, or the home page with a flag.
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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.SystemMessageModel;
import com.norberen.jiayuclient.ui.activity.HomePageActivity;
import com.norberen.jiayuclient.ui.activity.PayActivity;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.List;

/**
 * 系统消息的adapter
 */
public class SystemMessageListViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<SystemMessageModel> mDataSet;
    private LayoutInflater mInflater;

    public SystemMessageListViewAdapter(Context context, List<SystemMessageModel> data) {
        super();
        this.mContext = context;
        this.mDataSet = data;
        this.mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        return this.mDataSet != null ? this.mDataSet.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // No item object or stable id is offered: getItem yields null and getItemId 0 for every
        // row.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_conversation, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SystemMessageModel messageModel=mDataSet.get(position);
        // The raw data text is the default body; types 6 and 8 overwrite it below.
        holder.tvLastMessage.setText(messageModel.msgData.toString());
        holder.tvDateTime.setText(StringUtils.converToSimpleStrDate(messageModel.msgDate));

        // msgData must parse as a JSON object: malformed text makes Gson throw JsonSyntaxException
        // and a non-object value makes getAsJsonObject throw IllegalStateException, failing the
        // bind.
        JsonObject jsonObject= new JsonParser().parse(mDataSet.get(position).msgData).getAsJsonObject();
        final String order_no;
        // Without an order_no key, an empty string is carried into the pay intent.
        if(jsonObject.has("order_no")){
            order_no=jsonObject.get("order_no").getAsString();
        }else{
            order_no="";
        }

        if(jsonObject.has("is_shop")){
            jsonObject.get("is_shop").getAsInt();
        }

        // A recycled row may still carry the click handler of a type 6 or 8 message; clearing it
        // keeps rows of other types from opening that screen.
        convertView.setOnClickListener(null);

        // Types 2 and 4 only set the title; only 6 and 8 get a click action, and any other type
        // sets no title here.
        switch (messageModel.msgType) {
            case 2:
                holder.tvUserName.setText("您的订单有一条报价信息，点击查看");
                break;
            case 4:
                holder.tvUserName.setText("您有一条新的动态");
                break;
            case 6:
                holder.tvUserName.setText("您的订单有变化");
                holder.tvLastMessage.setText("您的爱车已完成服务，是否去支付");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order number travels under the EVALUATE_DATA extra for PayActivity
                        // to read.
                        Intent intent=new Intent(mContext, PayActivity.class);
                        intent.putExtra("EVALUATE_DATA",order_no);
                        DebugUtil.e("convertView"+order_no);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 8:
                holder.tvUserName.setText("您已违约");
                holder.tvLastMessage.setText("您的订单超过了预约时间，商户关闭了订单，点击查看");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext, HomePageActivity.class);
                        // Opens the home page with BUNDLE_KEY_FROM_NOTIFY set to true; no order
                        // number is passed.
                        intent.putExtra("BUNDLE_KEY_FROM_NOTIFY",true);
                        mContext.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }


        return convertView;
    }

    /**
     * Caches the row's views from item_lv_conversation, looked up once per inflated row and kept
     * as its tag.
     */
    public static class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvUserName;
        private TextView tvDateTime;
        private TextView tvLastMessage;
        private TextView tvRedDot;
        private LinearLayout llFather;

        public ViewHolder(View v) {
            ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
            tvUserName = (TextView) v.findViewById(R.id.tvUserName);
            tvDateTime = (TextView) v.findViewById(R.id.tvDateTime);
            tvLastMessage = (TextView) v.findViewById(R.id.tvLastMessage);
            tvRedDot=(TextView)v.findViewById(R.id.tvRedDot);
            llFather=(LinearLayout)v.findViewById(R.id.llFather);
        }
    }
}
