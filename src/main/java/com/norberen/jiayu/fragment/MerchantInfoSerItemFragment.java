/*
 * Fetches a merchant's service items by POST and shows them as a checkable list whose selections
 * callers read back. createFView first shows a progress dialog and queues the request, then
 * inflates the layout, opens the "jiayu" preferences and attaches ServiceItemAdapter. When Volley
 * delivers the response, the listener dismisses the dialog, replaces serviceList, refreshes the
 * adapter and stores the list's total height under FrameHeight. Checking a row adds its id and
 * item to two parallel selection lists and unchecking removes them, so getItemIdList and
 * getSelectItemList return the live lists.
 */
package com.norberen.jiayu.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayu.activity.data_model.MerchantServiceItem;
import com.norberen.jiayu.merchant.staticdata.MiniteToDHM;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantInfoSerItemFragment {
    Context context;// 上下文
    ListView listView;

    ServiceItemAdapter adapter;
    List<MerchantServiceItem> serviceList = new ArrayList<MerchantServiceItem>();
    /**
     * Kept in step with selectItemList, since each check adds to both lists and each uncheck
     * removes from both.
     */
    List<String> selItemIdList = new ArrayList<String>();//选中的条目的id

    List<MerchantServiceItem> selectItemList = new ArrayList<MerchantServiceItem>();//选中的条目信息

    /**
     * getView sets this just before it builds a row's checkbox listener, and the listener copies
     * the value into its own field.
     */
    int itemPosition = 0;
    //保存的数据
    SharedPreferences sp;

    ProgressDialog pdServide;
    String classId;
    String mId;
    // 获取店铺的服务项目的监听
    Response.Listener<String> serviceListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // Uses adapter and sp, which createFView assigns right after it queues the request.
            Log.i("response", response);
            pdServide.dismiss();
            String strList = "";
            // If the body is not JSON or has no list key, strList stays empty, and that empty
            // string is still passed to JsonUtil.
            try {
                JSONObject serviceJson = new JSONObject(response);
                strList = serviceJson.getString("list");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceList = JsonUtil.toObjectList(strList, MerchantServiceItem.class);
            adapter.notifyDataSetChanged();

            //保存列表的总高度
            float scale = context.getResources().getDisplayMetrics().density;
            // Each row counts as 28dp, converted to pixels with rounding. At density 2.0,
            // 28*2+0.5=56.5 truncates to 56, so 5 items store 280 under FrameHeight.
            int itemHeight = (int) (28 * scale + 0.5f);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("FrameHeight", serviceList.size() * itemHeight);
            editor.commit();

        }
    };
    // 获取商家服务项目时错误的监听
    Response.ErrorListener serviceErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only the dialog is dismissed, and serviceList keeps its current contents, which are
            // empty unless an earlier response filled them.
            pdServide.dismiss();

        }
    };

    public MerchantInfoSerItemFragment(Context context, String classId, String mId) {
        this.context = context;
        this.classId = classId;
        this.mId = mId;
    }

    /**
     * Each call queues a new request and builds a new view and adapter, and the returned list
     * shows no rows until the response replaces serviceList.
     */
    public View createFView() {
        getServiceItem();
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_mer_info_ser_listview, null);
        sp = context.getSharedPreferences("jiayu", 0);
        listView = (ListView) view.findViewById(R.id.lv_MerInfo_ItemListview);
        adapter = new ServiceItemAdapter();
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Both getters return the selection lists themselves, so later checks and unchecks show up
     * through the caller's reference.
     */
    public List<String> getItemIdList() {
        return selItemIdList;
    }

    public List<MerchantServiceItem> getSelectItemList() {
        return selectItemList;
    }

    private void getServiceItem() {
        pdServide = new ProgressDialog(context);
        // ProgressDialog.show creates and shows a dialog with an empty title and message, and
        // either listener dismisses it.
        pdServide = ProgressDialog.show(context, "", "");
        // 请求商家服务项目
        DataRequestVolley serviceRequest = new DataRequestVolley(Request.Method.POST,
                "http://203.0.113.10/ycbb/index.php/App/Home/merchant_service_list",
                serviceListener, serviceErrorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put("merchant_id", mId);
                parms.put("classid", classId);
                Log.i("classId", classId);
                return parms;
            }

        };

        RequestQueueSingleton.getInstance(context).addToRequestQueue(serviceRequest);
    }

    class ServiceItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return serviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return serviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            itemPosition = position;
            ViewHolder holder;
            // A row is inflated and its four child views cached in a ViewHolder tag only when no
            // recycled view is passed; otherwise the holder is read back from the tag.
            if (converView == null) {
                converView = ((Activity) context).getLayoutInflater().inflate(R.layout.merchant_info_listview, null);
                holder = new ViewHolder();
                holder.tvSerItem = (TextView) converView.findViewById(R.id.tv_ServiceName);
                holder.tvSerTime = (TextView) converView.findViewById(R.id.tv_ServiceTime);
                holder.tvSerPrice = (TextView) converView.findViewById(R.id.tv_ServicePrice);
                holder.cbSelecte = (CheckBox) converView.findViewById(R.id.cb_selecte);
                converView.setTag(holder);
            } else {
                holder = (ViewHolder) converView.getTag();
            }
            MiniteToDHM miniteToDHM = new MiniteToDHM();
            // getInstance is called with the item's timeout, and getDHM then supplies the text for
            // the time column.
            miniteToDHM.getInstance(serviceList.get(position).getTimeout());
            holder.tvSerItem.setText(serviceList.get(position).getName());
            holder.tvSerTime.setText(miniteToDHM.getDHM());
            holder.tvSerPrice.setText(serviceList.get(position).getPrice() + "元起");
            // Clearing the listener before setChecked stops a recycled row's old listener, which
            // is bound to another position, from adding or removing items while the box is set to
            // this row's state.
            holder.cbSelecte.setOnCheckedChangeListener(null);
            // The box starts checked when this item's id is already in selItemIdList.
            holder.cbSelecte.setChecked(selItemIdList.contains(serviceList.get(position).getId()));
            holder.cbSelecte.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Captures itemPosition, which was set to position at the top of this call, so the
                // listener acts on the item of the row it was attached to.
                int positon = itemPosition;

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Ids and items are appended without a duplicate check, and remove drops
                        // only the first matching id and the first equal item.
                        selItemIdList.add(serviceList.get(positon).getId());
                        selectItemList.add(serviceList.get(positon));
                    } else {
                        selItemIdList.remove(serviceList.get(positon).getId());
                        selectItemList.remove(serviceList.get(positon));
                    }
                }

            });
            return converView;
        }

        class ViewHolder {
            TextView tvSerItem;// 服务项目
            TextView tvSerTime;// 服务耗时
            TextView tvSerPrice;// 服务价格
            CheckBox cbSelecte;// 是否选择了此项目

        }
    }
}
