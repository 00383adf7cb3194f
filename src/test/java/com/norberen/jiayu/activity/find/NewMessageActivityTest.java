/*
 * Opens the new-messages screen as the discover page starts it, with no extras. A reply to the
 * member's post is written directly into the test server's store. The screen must list that reply,
 * and its detail must show the post and the reply. Replying from the detail must add a third row
 * and store the new comment with the reply as its parent.
 */
package com.norberen.jiayu.activity.find;

import static com.norberen.jiayu.activity.question_and_answer.Qa.text;
import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norberen.jiayu.activity.question_and_answer.Qa;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Uses the test server's store directly for the incoming reply, so the only client actions are
 * reading the reply and replying back.
 */
public class NewMessageActivityTest extends AppTest {

    @Test
    public void theRepliesToMyPostOpenItAndICanReplyBack() throws Exception {
        UserModel me = TestServer.login("13815000030");
        JsonObject reply = new JsonObject();
        // Qa.post creates the member's post on the server and returns its id, which links the
        // reply to it.
        reply.addProperty("recent_id", Qa.post(server, me.id, "今天去洗车了"));
        reply.addProperty("pid", "0");
        // system_user_id 102 is the replying user. Their name is the first part of the row title.
        reply.addProperty("system_user_id", "102");
        reply.addProperty("reply_content", "在哪洗的？");
        reply.addProperty("addtime", "2016-06-01 09:30");
        // The reply's id is kept to check the parent of the member's answer at the end.
        String replyId = server.store.insert("recent_comments", reply).get("id").getAsString();

        // As the discover page's banner (FindFragment) starts it, with no extras.
        NewMessageActivity messages = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.list_message_new);
        // The list gets its adapter only after the server reply, so both the adapter and its count
        // are polled.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row title joins the replier's name, the reply word and the member's name. The post's
        // text appears as well.
        assertEquals("小雨回复" + me.name, text(list, 0, R.id.message_name));
        assertEquals("在哪洗的？", text(list, 0, R.id.message_detail_new));
        assertEquals("今天去洗车了", text(list, 0, R.id.message_getimg));

        list.performItemClick(null, 0, 0);
        NewMessageDetailActivity detail = Screens.next(NewMessageDetailActivity.class);
        ListView replies = (ListView) detail.findViewById(R.id.lv_mesdet_reply);
        // The detail shows the post as row 0 and the reply as row 1.
        waitUntil(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 2);
        assertEquals("今天去洗车了", text(replies, 0, R.id.tv_mesdetrContent));
        // Clicking the reply's text makes the next send answer that reply.
        replies.getAdapter().getView(1, null, replies).findViewById(R.id.tv_replyContent).performClick();
        detail.etReply.setText("延安路");
        detail.findViewById(R.id.bt_newmsg_replySend).performClick();
        waitUntil(() -> replies.getAdapter().getCount() == 3);
        // The new row names the member as answering the replier, followed by the sent text.
        assertEquals(me.name + "回答小雨:延安路", text(replies, 2, R.id.tv_replyContent));
        // The stored comment's pid is the reply's id, so the answer is a child of the reply, not a
        // new top-level comment.
        assertEquals(replyId, server.store.first("recent_comments", "reply_content", "延安路").get("pid").getAsString());
    }
}
