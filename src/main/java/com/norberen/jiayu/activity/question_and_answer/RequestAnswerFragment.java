/*
 * Builds a standalone ListView showing one user's questions or answers, fetched with that user's
 * id and the member session id. getView must run first: it creates the list, header and selector
 * popup and fires the first request, and the request and response code depend on those fields. The
 * popup's two buttons set type to "1" or "2" and fetch again; the response branches on type to
 * choose the model class, adapter, header label and click target. The context must be an Activity,
 * because layouts are inflated through a cast.
 */
package com.norberen.jiayu.activity.question_and_answer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.PersonalAnswer;
import com.norberen.jiayu.activity.data_model.PersonalQuestion;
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

public class RequestAnswerFragment {
    Context context;
    View headerView;
    MyApplication application;
    ProgressDialog pd;
    /**
     * Id of the user whose entries are listed; it is sent as system_user_id on every request.
     */
    String sUserId;
    TextView tvHeader;
    View popView;
    public PopupWindow popupWindow;
    ListView listView;
    RequestAnserAdapter anserAdapter;
    RequestAnserAdapterTwo anserAdapterTwo;
    List<PersonalQuestion> answerList = new ArrayList<>();
    List<PersonalAnswer> anList = new ArrayList<>();
    /**
     * Holds the response's count field, shown in the header label.
     */
    String ansCount = "";
    /**
     * "1" parses the response as PersonalQuestion rows; any other value parses it as
     * PersonalAnswer rows. It starts at "1", so the first load shows the question list.
     */
    String type = "1";
    int curret = 0;


    /**
     * Only stores its arguments; nothing is built until getView is called.
     */
    public RequestAnswerFragment(Context context,String userId) {
        this.context = context;
        this.sUserId = userId;
    }

    public View getView(){
        application = (MyApplication) context.getApplicationContext();
        listView = new ListView(context);
        // Both inflations cast context to Activity, so a non-Activity context fails here with
        // ClassCastException.
        headerView = ((Activity)context).getLayoutInflater().inflate(R.layout.answer_headerview,null);
        tvHeader = (TextView) headerView.findViewById(R.id.tv_allAnswer);
        popView = ((Activity)context).getLayoutInflater().inflate(R.layout.perhome_answer_popview,null);
        Holder holder = new Holder();
        holder.btQuestion = (Button) popView.findViewById(R.id.bt_selectQuestion);
        holder.btAnswer = (Button) popView.findViewById(R.id.bt_selectAnswer);
        popView.setTag(holder);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The popup size is fixed in pixels. A default display exactly 1080 wide gets 300 by 246;
        // any other width gets 200 by 164.
        if (wm.getDefaultDisplay().getWidth() == 1080){
            popupWindow = new PopupWindow(popView,300,246);
        }else {
            popupWindow = new PopupWindow(popView,200,164);
        }
        holder.btQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // type is set before the fetch, so the response handler parses with the newly
                // chosen type.
                type = "1";
                getDynamicList();
            }
        });
        holder.btAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                type = "2";
                getDynamicList();
            }
        });
        tvHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header toggles the popup. If hidden, it is shown below the header,
                // offset by 100 and 10 pixels; if showing, it is dismissed.
                popupWindow.setContentView(popView);
                if (!popupWindow.isShowing()){
                    popupWindow.showAsDropDown(tvHeader,100,10);
                }else {
                    popupWindow.dismiss();
                }
            }
        });
        // Passing false makes the header non-selectable. It is added before any adapter is set.
        listView.addHeaderView(headerView, null, false);
        // The first load runs with type "1".
        getDynamicList();
        return listView;

    }



    /**
     * Posts the current selection and shows a progress dialog; the response listener and the error
     * listener both dismiss it.
     */
    private void getDynamicList() {

        LoginDataRequestVolley dataRequestVolley = new LoginDataRequestVolley(Request.Method.POST, "http://203.0.113.10/ycbb/index.php/App/Answer/getSomeoneAnswer",
                dynamicListener, dynamicErrorListener, context){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("system_user_id",sUserId);
                // The session id comes from MyApplication. If the error message matches the fixed
                // text checked in the error listener, the user is sent to LoginActivity.
                map.put("session_id",application.getMember_session_id());
                map.put("type",type);
                // Always asks for page "1" with num "15"; no other page is requested from this
                // class.
                map.put("page","1");
                map.put("num","15");
                return map;
            }
        };
        pd = new ProgressDialog(context);
        // The dialog assigned here is the one both listeners dismiss.
        pd = ProgressDialog.show(context,"","");
        RequestQueueSingleton.getInstance(context).addToRequestQueue(dataRequestVolley);
    }

    Response.Listener<String> dynamicListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            pd.dismiss();
            Log.i("Answer",response);
            try {
                JSONObject object = new JSONObject(response);
                // A missing count throws before the list is parsed, so the previous adapter and
                // header label stay in place.
                ansCount = object.getString("count");
                // A fresh adapter is created and set on each response, so switching type swaps
                // both the data list and the row layout.
                if (type.equals("1")){
                    answerList = JsonUtil.toObjectList(object.getString("list"),PersonalQuestion.class);
                    tvHeader.setText("所有提问("+ansCount+")");
                    anserAdapter = new RequestAnserAdapter();
                    listView.setAdapter(anserAdapter);
                }else {
                    anList = JsonUtil.toObjectList(object.getString("list"),PersonalAnswer.class);
                    tvHeader.setText("所有回答("+ansCount+")");
                    anserAdapterTwo = new RequestAnserAdapterTwo();
                    listView.setAdapter(anserAdapterTwo);
                }
                // Called after the new adapter is set, so it works with the new rows.
                ListViewUtils.setListViewHeightBasedOnChildren(listView, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Positions are offset by one because of the header view
            if (type.equals("1")){
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.setClass(context, QAndADetailActivity.class);
                        // Tapping the first entry gives position 1, which reads answerList.get(0).
                        intent.putExtra("id",answerList.get(position-1).getId());
                        context.startActivity(intent);
                    }
                });
            }else {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.setClass(context, QAndADetailActivity.class);
                        intent.putExtra("id",anList.get(position-1).getId());
                        context.startActivity(intent);
                    }
                });
            }

        }

    };

    Response.ErrorListener dynamicErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The progress dialog is closed before the toast, so a failed request does not leave
            // it on screen.
            pd.dismiss();
            Toast.makeText(context,volleyError.getMessage(),Toast.LENGTH_SHORT).show();
            // Only this exact message opens LoginActivity; any other error shows just the toast.
            if ("登录过期".equals(volleyError.getMessage())) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };
    /**
     * Row adapter for the question list. Each row shows title, time, attention count and answer
     * count, using the perhome_question_listview layout.
     */
    public class RequestAnserAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return answerList.size();
        }

        @Override
        public Object getItem(int position) {
            return answerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            curret = position;
            View view = convertView;
            ViewHolder vh;
            // Views are inflated and cached only when there is no recycled row; otherwise the
            // tagged ViewHolder is reused.
            if (view == null) {
                view = ((Activity) context).getLayoutInflater()
                        .inflate(R.layout.perhome_question_listview, null);
                vh = new ViewHolder();
                vh.tvContent = (TextView) view
                        .findViewById(R.id.tv_answerContent);
                vh.tvTime = (TextView) view
                        .findViewById(R.id.tv_anserTime);
                vh.tvAttention = (TextView) view
                        .findViewById(R.id.tv_answerAttention);
                vh.tvAnswer = (TextView) view
                        .findViewById(R.id.tv_answerCount);
                view.setTag(vh);

            } else {
                vh = (ViewHolder) view.getTag();
            }
            vh.tvContent.setText(answerList.get(position).getTitle());
            vh.tvTime.setText(answerList.get(position).getAddtime());
            // An attention value of 3 shows the label followed by "(3)".
            vh.tvAttention.setText("关注("+answerList.get(position).getAttention()+")");
            vh.tvAnswer.setText("回答("+answerList.get(position).getAnswer_num()+")");

            return view;
        }


        class ViewHolder{
            TextView tvContent,tvTime,tvAttention,tvAnswer;
        }
    }

    /**
     * Row adapter for anList, with the same recycling scheme as RequestAnserAdapter but its own
     * holder and layout.
     */
    public class RequestAnserAdapterTwo extends BaseAdapter{

        @Override
        public int getCount() {
            return anList.size();
        }

        @Override
        public Object getItem(int position) {
            return anList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            curret = position;
            View view = convertView;
            ViewHolderTwo vht;
            if (view == null) {
                view = ((Activity)context).getLayoutInflater().inflate(R.layout.perhome_answer_listview, null);
                vht = new ViewHolderTwo();
                vht.tvTitle = (TextView) view.findViewById(R.id.tv_anTitle);
                vht.tvTime = (TextView) view.findViewById(R.id.tv_anTime);
                vht.tvAnswer = (TextView) view.findViewById(R.id.tv_anContent);
                vht.tvLaud = (TextView) view.findViewById(R.id.tv_anLaud);
                vht.tvCollect = (TextView) view.findViewById(R.id.tv_anCollect);
                view.setTag(vht);

            }else {
                vht = (ViewHolderTwo) view.getTag();
            }
            vht.tvTitle.setText(anList.get(position).getTitle());
            // tvAnswer is bound to tv_anContent and shows the reply text, not a count.
            vht.tvAnswer.setText(anList.get(position).getReply_content());
            vht.tvTime.setText(anList.get(position).getAddtime());
            vht.tvLaud.setText("赞("+anList.get(position).getLaud_count()+")");
            vht.tvCollect.setText("收藏("+anList.get(position).getCollect_count()+")");

            return view;
        }


        class ViewHolderTwo{
            TextView tvTitle,tvTime,tvAnswer,tvLaud,tvCollect;
        }
    }

/**
 * Inner class holding the popup's two buttons. One is created per getView call and set as
 * popView's tag.
 */
class Holder{
    Button btQuestion;
    Button btAnswer;

}
}
