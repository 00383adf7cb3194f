/*
 * Builds a standalone ListView, not an Android Fragment subclass, that shows one user's recent
 * posts with their pictures. getView creates the list, header and adapter, then getDynamicList
 * posts one request for page 1 of 15 posts while a progress dialog is shown. dynamicListener
 * replaces dynamicList from the JSON reply, writes the count into the header, refreshes the
 * adapter and wires row taps to the detail screen. DynamicListAdapter reads the same shared list.
 * getView must run before any reply arrives, because both listeners use the views and the dialog
 * it creates.
 */
package com.norberen.jiayu.activity.question_and_answer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.PersonalDynamic;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayu.activity.find.NewMessageDetailActivity;
import com.norberen.jiayu.activity.order.InflateImageTableLayout;
import com.norberen.jiayu.activity.order.OnGetPicIdListenner;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.LoginDataRequestVolley;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DynimacFragment {

    Context context;
    ListView listView;
    View headerView;
    TextView hTextView;
    DynamicListAdapter dynamicListAdapter;

    List<PersonalDynamic> dynamicList = new ArrayList<PersonalDynamic>();

    MyApplication application;
    String sUserId;
    /**
     * Total post count from the server; it stays "0" until a reply is parsed.
     */
    String count = "0";
    List<PicsList> picsLists = new ArrayList<PicsList>();
    /**
     * Latitude and longitude sent with the request, turned into text by string concatenation.
     */
    double la, lon;
    ProgressDialog pd;
    int cutten = 0;
    int picid = 0;
    // 获取动态图片地址
    String img;

    public DynimacFragment(Context context, double la, double lon, String sUserId) {
        this.context = context;
        this.la = la;
        this.lon = lon;
        this.sUserId = sUserId;
    }

    public View getView() {
        listView = new ListView(context);
        application = (MyApplication) context.getApplicationContext();
        headerView = ((Activity) context).getLayoutInflater().inflate(R.layout.dynamic_headerview, null);
        hTextView = (TextView) headerView.findViewById(R.id.tv_allDynamic);
        listView.addHeaderView(headerView);
        dynamicListAdapter = new DynamicListAdapter();
        listView.setAdapter(dynamicListAdapter);

        getDynamicList();
        return listView;
    }

    Response.Listener<String> dynamicListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Dismissed first so the dialog closes even if parsing fails; a JSONException is only
            // printed, and the list keeps its earlier contents when "list" cannot be read.
            pd.dismiss();
            Log.i("Dynimac", response);
            try {
                JSONObject object = new JSONObject(response);
                count = object.getString("count");
                hTextView.setText("所有动态(" + count + ")");
                // The field is replaced, not filled in place; the adapter reads dynamicList on
                // every call, so the notify below makes it show the new list.
                dynamicList = JsonUtil.toObjectList(object.getString("list"), PersonalDynamic.class);

                dynamicListAdapter.notifyDataSetChanged();

                // Set again on each successful reply, replacing the previous listener.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 头部视图不对应任何动态
                        if (position < 1) {
                            return;
                        }
                        Intent intent = new Intent(context, NewMessageDetailActivity.class);
                        // The header takes position 0, so rows shift by one: tapping position 3
                        // opens the post at dynamicList index 2.
                        intent.putExtra("id", dynamicList.get(position - 1).getId());

                        context.startActivity(intent);
                    }
                });

                ListViewUtils.setListViewHeightBasedOnChildren(listView,true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    Response.ErrorListener dynamicErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            pd.dismiss();
            // The error message is always toasted; only when it equals the login-expired text is
            // LoginActivity also opened.
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            if ("登录过期".equals(error.getMessage())) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    public class DynamicListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dynamicList.size();
        }

        @Override
        public Object getItem(int position) {
            return dynamicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: a new row is inflated once and tagged with its holder, and a
            // recycled row reuses the tagged holder.
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.personal_dynamic_listview, null);
                holder = new ViewHolder();
                holder.tvDynamic = (TextView) convertView.findViewById(R.id.tv_perDynamic);
                holder.tlItem = (TableLayout) convertView.findViewById(R.id.tl_image_table);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvDynamic.setText(dynamicList.get(position).getContent());

            // picsLists and img are fields shared by all rows and overwritten on each bind, so
            // they hold only the data of the row bound last.
            picsLists = JsonUtil.toObjectList(dynamicList.get(position).getPics(), PicsList.class);

            if (picsLists.size() > 0) {
                String images = "";
                img = "";

                // Puts a comma before each picture's hd address and then drops the first
                // character: pictures a and b give ",a,b", then "a,b", which is split again below.
                for (int p = 0; p < picsLists.size(); p++) {
                    String image = picsLists.get(p).getHd();
                    images += "," + image;
                }
                images = images.substring(1);
                img = images;

                // 查看大图片
                String[] pic = img.split(",");

                InflateImageTableLayout.getInstance().InflateImage(context,
                        holder.tlItem, pic, new OnGetPicIdListenner() {
                            // Copies the joined string when this listener is created, so a later
                            // tap previews this row's pictures even after other rows overwrite
                            // img.
                            String imgs = img;

                            @Override
                            public void getPicId(int picId) {
                                // The tapped picture's index becomes the preview's starting index.
                                picid = picId;
                                Intent intent = new Intent(context, ImagePreviewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(imgs));
                                bundle.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, picid);
                                intent.putExtras(bundle);

                                context.startActivity(intent);
                            }
                        });
            } else {
                // Clears the table so a recycled row does not keep showing the pictures of the
                // post it held before.
                holder.tlItem.removeAllViews();
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvDynamic;
            TableLayout tlItem;
        }
    }

    private void getDynamicList() {
        LoginDataRequestVolley dataRequestVolley = new LoginDataRequestVolley(Request.Method.POST, "http://203.0.113.10/ycbb/index.php/App/Answer/getSomeoneRecent", dynamicListener, dynamicErrorListener, context) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley builds these parameters when it sends the request, so the session id is
                // read at send time; the request always asks for page 1 with 15 items.
                Map<String, String> map = new HashMap<String, String>();
                map.put("system_user_id", sUserId);
                map.put("session_id", application.getMember_session_id());
                map.put("longitude", lon + "");
                map.put("latitude", la + "");
                map.put("page", "1");
                map.put("num", "15");

                return map;
            }
        };
        pd = new ProgressDialog(context);
        // The shown dialog replaces the one built above; since it is cancelable, the user can
        // close it, and nothing here cancels the request.
        pd = ProgressDialog.show(context, "", "");
        pd.setCancelable(true);
        // The dialog already exists when the request is queued, so either listener can dismiss it.
        RequestQueueSingleton.getInstance(context).addToRequestQueue(dataRequestVolley);
    }
}
