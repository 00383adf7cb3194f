/*
 * Shows the chat friend list. When the view is created, it reads the roster from the connection
 * held by the application's chat service binder. It then fetches each friend's avatar and
 * nickname, one POST at a time. Each request is queued from the previous one's callback, and
 * currentP is the shared cursor into rosterList and chatUserInfoList. After the last request
 * succeeds or fails, showFriendList dismisses the progress dialog and binds the adapter. The rows,
 * row clicks and the search handler all read both arrays at the same index.
 */
package com.norberen.jiayu.activity.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.service.ChatBackService;
import com.norberen.jiayu.activity.data_model.ChatUserInfo;
import com.norberen.jiayu.activity.data_model.FriendsInfo;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.RosterEntry;

/**
 * 聊天模块的好友列表
 */
public class MyFriendFragment extends Fragment {

    ListView lvFriends;
    EditText etFriendsSearch;
    Context context = null;
    /**
     * Roster entries in display order; index i here matches chatUserInfoList[i].
     */
    List<RosterEntry> rosterList;
    MyFriendsAdapter adapter;
    MyApplication application;
    ChatBackService.ChatServiceBinder chatServiceBinder;
    /**
     * One slot per roster entry, filled in roster order by getHeaderList; null until a slot's
     * request has finished.
     */
    ChatUserInfo[] chatUserInfoList;
    ImageLoader imageLoader;
    ProgressDialog dialog;

    /**
     * With no context given, onCreateView falls back to getActivity(), and rosterList starts
     * empty.
     */
    public MyFriendFragment() {
        super();
        rosterList = new ArrayList<RosterEntry>();
    }

    /**
     * This constructor sets the context. Without it, onCreateView uses the hosting activity.
     */
    public MyFriendFragment(Context context) {
        super();
        rosterList = new ArrayList<RosterEntry>();
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        View view = null;
        // When no context is available, nothing is set up and onCreateView returns null.
        if (context != null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(true);
            this.imageLoader = RequestQueueSingleton.getInstance(context).getImageLoader();
            application = (MyApplication) context.getApplicationContext();
            chatServiceBinder = application.getChatServiceBinder();
            try {
                // If reading the roster throws, the catch below only logs it, and rosterList keeps
                // its earlier value.
                rosterList = chatServiceBinder.getAllEntries(chatServiceBinder.getPConnection().getRoster());

                chatUserInfoList = new ChatUserInfo[rosterList.size()];
                // length is the stop bound for the request chain; with 3 entries, requests run for
                // indices 0, 1 and 2, then showFriendList is called.
                length = rosterList.size();
                if (length > 0) {
                    // Replaces the dialog created above. Only this dialog is dismissed when the
                    // last header request has finished.
                    dialog = ProgressDialog.show(context, "", "");
                    // Starts the chain at currentP, which is 0 on the first call.
                    getHeaderList();
                }else{Toast.makeText(context,"您没有好友!",Toast.LENGTH_SHORT).show();}
                Log.i("好友数量", rosterList.size() + "");
            } catch (Exception e) {
                Log.i("好友数量", "0异常");
                e.printStackTrace();
            }

            // The layout is inflated only when the application has a non-empty jid; otherwise the
            // method returns null.
            if (!"".equals(application.getJid())) {

                view = inflater.inflate(R.layout.myfriend_fragment, null);
                lvFriends = (ListView) view.findViewById(R.id.lv_myfriend_list);
                etFriendsSearch = (EditText) view
                        .findViewById(R.id.et_myfriend_search);


                // Runs on a click of the search field, not on typing, and hands every friend's
                // data to the search screen.
                etFriendsSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<FriendsInfo> friendsList = new ArrayList<FriendsInfo>();
                        for (int f = 0; f < rosterList.size(); f++) {
                            FriendsInfo friendsInfo = new FriendsInfo();
                            // Keeps only the part before "@", so "alice@host" becomes "alice".
                            friendsInfo.setJid(rosterList.get(f).getUser().split("@")[0]);
                            // Reads chatUserInfoList at the same index as the roster entry.
                            friendsInfo.setHeader(chatUserInfoList[f].getHeader());
                            friendsInfo.setName(chatUserInfoList[f].getName());
                            friendsList.add(friendsInfo);
                        }
                        Intent intent = new Intent(context,
                                SeachFriendsActivity.class);
                        intent.putExtra("friends", (Serializable) friendsList);
                        startActivity(intent);
                    }
                });

            }
        }
        return view;
    }

    /**
     * Index of the roster entry whose request is in flight; it advances only in the callbacks
     * below.
     */
    int currentP = 0;
    int length = 0;

    /**
     * 在线获取头像、昵称
     */
    private void getHeaderList() {
        // Queues one request for entry currentP; the next one is queued only from this request's
        // callback, so at most one is in flight and results land in roster order.
        RequestQueueSingleton.getInstance(context).addToRequestQueue(new DataRequestVolley(Request.Method.POST, "http://203.0.113.10/ycbb/index.php/App/Chat/getChatUserData", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("JID_info", response);
                chatUserInfoList[currentP] = JsonUtil.toObject(response, ChatUserInfo.class);
                currentP++;
                // With length 2: after the first response currentP is 1 and another request is
                // queued; after the second it is 2 and the list is shown.
                if (currentP < length) {
                    getHeaderList();
                } else {
                    showFriendList();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the slot gets empty info, the index advances and the next request is queued.
                chatUserInfoList[currentP] = new ChatUserInfo();
                currentP++;
                // Reports the failure with Volley's error message.
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                if (currentP < length) {
                    getHeaderList();
                } else {
                    showFriendList();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                // Reads currentP when the params are built; it still points at this request's
                // entry because it advances only in the callbacks.
                param.put("jid", rosterList.get(currentP).getUser().split("@")[0]);
                return param;
            }
        });
    }

    private void showFriendList() {
        // The adapter and click handler are attached only after every header request has
        // finished, so the list stays empty until then.
        dialog.dismiss();
        adapter = new MyFriendsAdapter();
        lvFriends.setAdapter(adapter);

        lvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(context, ChatActivity.class);
                // The row position indexes rosterList and chatUserInfoList alike, since the
                // adapter's rows follow the same order.
                intent.putExtra("jid", rosterList.get(position)
                        .getUser().split("@")[0]);
                intent.putExtra("name", chatUserInfoList[position].getName());
                intent.putExtra("header", chatUserInfoList[position].getHeader());
                startActivity(intent);
            }
        });
    }

    // 适配器
    public class MyFriendsAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Equals the roster size taken in onCreateView.
            return chatUserInfoList.length;
        }

        @Override
        public Object getItem(int position) {

            return chatUserInfoList[position];
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates and caches the two views only for a new row; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = getLayoutInflater(getArguments()).inflate(
                        R.layout.chat_friendslist_listview, null);
                holder = new ViewHolder();
                holder.imageView = (NetworkImageView) convertView
                        .findViewById(R.id.civ_FriendsHeader);
                holder.tvname = (TextView) convertView
                        .findViewById(R.id.tv_FriendsName);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An empty name leaves the TextView's current text in place.
            if (!"".equals(chatUserInfoList[position].getName())) {
                holder.tvname.setText(chatUserInfoList[position].getName());
            }
            // The default and error images are set on every bind, before any URL is applied.
            holder.imageView.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
            holder.imageView.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
            // The image is loaded through the shared Volley ImageLoader, and only when a header
            // URL is present.
            if (!"".equals(chatUserInfoList[position].getHeader())) {
                holder.imageView.setImageUrl(chatUserInfoList[position].getHeader(), imageLoader);
            }
            return convertView;
        }

        /**
         * Holds the row's view references so getView skips findViewById for recycled rows.
         */
        public class ViewHolder {
            NetworkImageView imageView;
            TextView tvname;
        }
    }
}
