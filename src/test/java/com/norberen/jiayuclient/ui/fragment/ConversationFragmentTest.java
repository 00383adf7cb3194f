/*
 * Checks the home page's conversation list against chat messages written straight into the stub
 * server's store. One member is logged in as the sender and another through Social.chatLogin as
 * the receiver, so stored messages go from the other to me. The test waits for the unread count to
 * reach 1, checks the first row, then adds a second message and checks the row follows. Tapping
 * the row must open ChatActivity for the sender and clear the unread count. say writes through the
 * server field, so that field must be set before the first message is stored.
 */
package com.norberen.jiayuclient.ui.fragment;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.Social;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.ui.activity.ChatActivity;
import com.norberen.jiayuclient.ui.activity.HomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class ConversationFragmentTest extends AppTest {
    private StubServer server;

    /** A message as the relay keeps it when the other member sends it. */
    private void say(String from, String to, String text, long time) {
        // The lenient single-quoted JSON is parsed by JsonParser; text is pasted in unescaped, so
        // it must hold no single quote.
        server.store.insert("chat_messages", JsonParser.parseString("{from:'" + from + "', to:'" + to
                + "', type:'TXT', text:'" + text + "', length:0, time:" + time + "}").getAsJsonObject());
    }

    /** The first row's name, time, last message and unread count. */
    private static List<String> row(ListView list) {
        // Asking the adapter with a null convertView builds a fresh row for position 0, so the
        // reading does not depend on what the ListView has laid out.
        View row = list.getAdapter().getView(0, null, list);
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.tvUserName, R.id.tvDateTime, R.id.tvLastMessage, R.id.tvRedDot}) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void theConversationsShowTheLastMessageAndUnreadCountAndFollowNewMessages() throws Exception {
        server = TestServer.start();
        String other = TestServer.login("13810000011").jid;
        String me = Social.chatLogin("13810000012").jid;
        say(other, me, "在吗", 1462104000000L); // 2016-05-01 12:00 UTC
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Opening the conversation tab before the SDK has pulled the stored message would show an
        // empty list.
        waitUntil(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 1);
        home.findViewById(R.id.rbConversation).performClick();
        ListView list = home.findViewById(R.id.lvConversation);
        // The expected row holds the sender's phone with its middle digits masked, the message's
        // month and day, its text and an unread count of 1.
        waitUntil(() -> list.getCount() > 0 && row(list).equals(List.of("138****0011", "05-01", "在吗", "1")));

        say(other, me, "明天洗车", System.currentTimeMillis());
        // Only the last-message and unread columns, indexes 2 and 3, are compared, because the
        // second message is stamped with the current clock.
        waitUntil(() -> row(list).subList(2, 4).equals(List.of("明天洗车", "2")));

        list.performItemClick(list.getChildAt(0), 0, 0);
        ChatActivity chat = Screens.next(ChatActivity.class);
        // The sender's jid is passed as an int extra, so it must be all digits for parseInt to
        // match.
        assertEquals(Integer.parseInt(other), chat.getIntent().getIntExtra("BUNDLE_KEY_TARGET_JID", 0));
        assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
    }
}
