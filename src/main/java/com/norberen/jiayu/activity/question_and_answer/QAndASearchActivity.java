/*
 * Search screen for questions. Every edit of the search box posts the current text as "keyword" to
 * the search endpoint, and the response replaces qandalist, which the inner adapter reads directly
 * to build its rows. Each result's last_answer string is parsed again into a SearchListInfo and
 * attached to the item, so a row can preview the latest answer. Opening a result or the
 * add-question row needs a non-empty member session id from MyApplication; without one, a dialog
 * offers to open LoginActivity.
 */
package com.norberen.jiayu.activity.question_and_answer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.QandASearchList;
import com.norberen.jiayu.activity.data_model.SearchListInfo;
import com.norberen.jiayu.merchant.widgts.NoticeDialog;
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

public class QAndASearchActivity extends ActionBarActivity implements View.OnClickListener {

    RelativeLayout layout;
    EditText editText;
    Button button;
    ListView listView;

    searchAdapter adapter;
    MyApplication application;
    /**
     * Starts empty, so the adapter reports zero rows until the first response arrives. Each
     * response assigns a new list rather than filling this one.
     */
    List<QandASearchList> qandalist = new ArrayList<>();
    /**
     * Scratch value reused while attaching parsed last answers. After a response it refers only to
     * the value parsed for the last item.
     */
    SearchListInfo searchListInfos = new SearchListInfo();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qand_asearch);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // The cast throws ClassCastException unless the application object is a MyApplication.
        // That object supplies the session id used by both login checks.
        application = (MyApplication) getApplicationContext();

        editText = (EditText) findViewById(R.id.box_text);
        button = (Button) findViewById(R.id.bt_cancel_search);
        layout = (RelativeLayout) findViewById(R.id.search_add_question);
        listView = (ListView) findViewById(R.id.search_listview);
        layout.setOnClickListener(this);
        button.setOnClickListener(this);
        // The adapter is attached before any data exists. Because it reads qandalist on every
        // call, a later notifyDataSetChanged is enough to show new results.
        adapter = new searchAdapter();
        listView.setAdapter(adapter);
        initview();
    }

    /**
     * Runs at the end of onCreate, after editText has been bound, because the watcher is attached
     * to it.
     */
    public void initview(){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires one request per change. Typing "abc" sends three searches, for "a", "ab"
                // and "abc", and clearing the box sends one with an empty keyword.
                collect();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds a POST request whose body comes from getParams and hands it to the shared Volley
     * queue. The outcome arrives in listener or errorListener.
     */
    public void collect(){
        String url ="http://203.0.113.10/ycbb/index.php/App/Answer/search";

        DataRequestVolley dataRequestVolley = new DataRequestVolley(Request.Method.POST,url,listener,errorListener){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                // The raw box text is the only parameter; nothing is trimmed and no minimum length
                // is checked.
                map.put("keyword",editText.getText().toString());
                return map;
            }
        };
        RequestQueueSingleton.getInstance(this).addToRequestQueue(dataRequestVolley);
    }


    /**
     * A field initializer, so it already exists when collect first passes it to a request.
     */
    public Response.Listener<String> listener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                // The "list" field is handed to JsonUtil.toObjectList with the model class. A
                // missing field makes getString throw JSONException, which lands in the catch.
                qandalist = JsonUtil.toObjectList(jsonObject.getString("list"), QandASearchList.class);

            } catch (JSONException e) {
                e.printStackTrace();
                // Resetting to an empty list keeps the loop and the adapter from showing the
                // previous results after a bad response.
                qandalist = new ArrayList<>();
            }
            for (QandASearchList searchInfo : qandalist){
                // last_answer arrives as a JSON string inside each item and is parsed separately.
                // The result is stored on the item for getView to read.
                searchListInfos = JsonUtil.toObject(searchInfo.getLast_answer(),SearchListInfo.class);
                searchInfo.setSearchInfo(searchListInfos);
            }
            adapter.notifyDataSetChanged();
            // Registered again on every response, replacing the previous listener. It reads
            // qandalist when the click happens, so it indexes the list currently shown.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!"".equals(application.getMember_session_id())){
                        Intent intent = new Intent(QAndASearchActivity.this,QAndADetailActivity.class);
                        // The position maps straight to qandalist because no header view is added
                        // to this list.
                        intent.putExtra("id",qandalist.get(position).getId());
                        startActivity(intent);
                    }else {
                        new NoticeDialog(QAndASearchActivity.this, "登录提示", "是否登录", "马上登录", "暂不登录", new NoticeDialog.PositiveClickListener() {
                            @Override
                            public void onPClick() {
                                startActivity(new Intent(QAndASearchActivity.this, LoginActivity.class));
                            }
                        }, new NoticeDialog.NegtiveClickLitener() {
                            @Override
                            public void onNClick() {

                            }
                        }).createDialog();
                    }
                }
            });
        }
    };


    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shows Volley's error message and leaves the current results and list untouched.
            Toast.makeText(QAndASearchActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.qand_asearch, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_add_question:
                // Same login gate as the result click: an empty session id shows the login prompt
                // instead of opening AddQuestionActivity.
                if (!"".equals(application.getMember_session_id())) {
                    startActivity(new Intent(QAndASearchActivity.this, AddQuestionActivity.class));
                }else {
                    new NoticeDialog(QAndASearchActivity.this, "登录提示", "是否登录", "马上登录", "暂不登录", new NoticeDialog.PositiveClickListener() {
                        @Override
                        public void onPClick() {
                            startActivity(new Intent(QAndASearchActivity.this, LoginActivity.class));
                        }
                    }, new NoticeDialog.NegtiveClickLitener() {
                        @Override
                        public void onNClick() {

                        }
                    }).createDialog();
                }
                break;
            case R.id.bt_cancel_search:
                finish();
                break;

        }
    }

    /**
     * Adapter over the outer qandalist field. It reads the field on each call, so replacing the
     * list and then calling notifyDataSetChanged is how new results appear.
     */
    public class searchAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return qandalist.size();
        }

        @Override
        public Object getItem(int position) {
            return qandalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // Rows are recycled. A view is inflated and its child views cached in a ViewHolder tag
            // only when convertView is null.
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.list_search_info, null);
                holder.tvtitle = (TextView) view.findViewById(R.id.tv_search_title);
                holder.tvatten = (TextView) view.findViewById(R.id.search_attention);
                holder.tvanswer = (TextView) view.findViewById(R.id.search_answer);
                holder.tvdetail = (TextView) view.findViewById(R.id.search_down_text);
                holder.tvname = (TextView) view.findViewById(R.id.search_down_name);
                holder.tvtime = (TextView) view.findViewById(R.id.search_down_time);
                holder.tvzan = (TextView) view.findViewById(R.id.search_down_zan);
                holder.layout = (RelativeLayout) view.findViewById(R.id.search_detail_down);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tvtitle.setText(qandalist.get(position).getTitle());
            // An attention value of 12 shows the attention label followed by "(12)".
            holder.tvatten.setText("关注 ("+qandalist.get(position).getAttention()+")");
            holder.tvanswer.setText("回答("+qandalist.get(position).getAnswer_num()+")");


            // The preview block appears only when last_answer is not the empty string. Both
            // branches set visibility, because a recycled row would otherwise keep the previous
            // row's state.
            if (!"".equals(qandalist.get(position).getLast_answer())){
                holder.layout.setVisibility(View.VISIBLE);
            holder.tvdetail.setText(qandalist.get(position).getSearchInfo().getReply_content());
            holder.tvname.setText(qandalist.get(position).getSearchInfo().getName());
            holder.tvtime.setText(qandalist.get(position).getSearchInfo().getAddtime());
            holder.tvzan.setText(qandalist.get(position).getSearchInfo().getLaud_count());
            }else {
                holder.layout.setVisibility(View.GONE);
            }
            return view;
        }


        public class ViewHolder{
            TextView tvtitle;
            TextView tvatten;
            TextView tvanswer;
            TextView tvdetail;
            TextView tvname;
            TextView tvtime;
            TextView tvzan;
            RelativeLayout layout;
        }
    }

}
