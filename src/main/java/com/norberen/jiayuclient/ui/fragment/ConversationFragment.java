/*
 * Shows the chat SDK's conversations sorted by the time of each one's last message, newest first.
 * The fragment listens for messages only between onResume and onPause; a resume or an arriving
 * message runs refresh, which rebuilds the list, asks the server for any numeric user not yet in
 * the local database and updates the unread badge on the activity's conversation tab. A fetched
 * user is stored through ChatController and the list is redrawn.
 */
package com.norberen.jiayuclient.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.ChatController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.ChatTargetModel;
import com.norberen.jiayuclient.ui.activity.ChatActivity;
import com.norberen.jiayuclient.ui.adapter.ConversationListviewAdapter;
import com.norberen.jiayuclient.ui.view.BadgerRadioButton;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话页: the member's conversations, the newest first; a row opens the chat with that user.
 * The list and the unread count on the conversation tab are read again on resume and whenever a
 * message arrives.
 */
public class ConversationFragment extends BaseFragment implements EMChatManager.MessageListener {

    /**
     * The same list object is shared with the adapter, so refresh clears and refills it in place
     * rather than replacing it.
     */
    private List<EMConversation> mDataSet = new ArrayList<EMConversation>();
    private ConversationListviewAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_conversation, container, false);
        ListView lvConversation = (ListView) v.findViewById(R.id.lvConversation);
        lvConversation.setEmptyView(v.findViewById(R.id.tvEmpty));
        mAdapter = new ConversationListviewAdapter(getActivity(), mDataSet);
        lvConversation.setAdapter(mAdapter);
        lvConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String userName = mDataSet.get(position).getUserName();
                // Only users have numeric names; the administrator's conversation opens nothing.
                if (StringUtils.isNumeric(userName)) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // The numeric name is passed as an Integer extra.
                    intent.putExtra("BUNDLE_KEY_TARGET_JID", Integer.valueOf(userName));
                    startActivity(intent);
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so messages cause refreshes only while the
        // fragment is resumed.
        EMChatManager.getInstance().addMessageListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMChatManager.getInstance().removeMessageListener(this);
    }

    @Override
    public void onMessage(EMMessage message) {
        // Any arriving message rebuilds the whole list and badge, not just its own conversation.
        refresh();
    }

    private void refresh() {
        mDataSet.clear();
        // All conversations that hold a message.
        mDataSet.addAll(EMChatManager.getInstance().getAllConversations().values());
        Collections.sort(mDataSet, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                long ta = a.getLastMessage().getMsgTime();
                long tb = b.getLastMessage().getMsgTime();
                // Descending by last-message time, comparing rather than subtracting the longs: ta
                // 200 and tb 100 give -1, so a sorts before b.
                return ta > tb ? -1 : (ta == tb ? 0 : 1);
            }
        });
        mAdapter.notifyDataSetChanged();
        for (EMConversation conversation : mDataSet) {
            String userName = conversation.getUserName();
            // Only numeric names absent from the local database are fetched, so the
            // administrator's conversation never triggers a request.
            if (StringUtils.isNumeric(userName)
                    && ChatController.getInstance().getUserInfoFromDB(getActivity(), Integer.valueOf(userName)) == null) {
                loadTarget(Integer.valueOf(userName));
            }
        }
        // The conversation tab shows the number of unread messages.
        int unread = EMChatManager.getInstance().getUnreadMsgsCount();
        // Looks the badge up in the host activity's layout, so the activity must hold a
        // BadgerRadioButton with id rbConversation.
        BadgerRadioButton rbConversation = (BadgerRadioButton) getActivity().findViewById(R.id.rbConversation);
        rbConversation.setBadgerNumber(unread);
        rbConversation.showBadger(unread > 0);
    }

    /**
     * A user this device doesn't know yet: the name and header from the server, kept for the
     * list, which is then shown again.
     */
    private void loadTarget(final int jid) {
        // onWorking fetches the user from the server and onFinish receives its response.
        new BaseNetworkTask(false) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                // The fragment may have been detached while the request ran; getActivity is then
                // null and the result is dropped.
                if (success && getActivity() != null) {
                    ChatTargetModel found = new Gson().fromJson(response.response, ChatTargetModel.class);
                    // The jid comes from the request, not from the response body.
                    found.jid = jid;
                    ChatController.getInstance().insertNewUserInfoToDB(getActivity(), found);
                    // Redraws the list so its rows are bound again after the new user is stored.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return ChatController.getInstance().getUserInfo(jid);
            }
        }.execute();
    }
}
