/*
 * Checks what the chat service does with what the chat server delivers once the member's chat has
 * logged in. The service stores each message per member and sender. It raises a notification whose
 * intent opens either the chat or a quoted demand, and broadcasts arrivals. Further tests cover a
 * logout followed by another member's login, two messages arriving at once, a picture with storage
 * unmounted, and a message with no body.
 */
package com.norberen.jiayu.activity.chat.service;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.norberen.jiayu.activity.chat.ChatActivity;
import com.norberen.jiayu.activity.chat.ChatAppTest;
import com.norberen.jiayu.activity.chat.tools.ChatMsgEntity;
import com.norberen.jiayu.activity.chat.tools.SQLiteHelper;
import com.norberen.jiayu.activity.chat.tools.XChatManagerListener;
import com.norberen.jiayu.activity.personal_center.QuotedNeedsDetailActivity;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.UserModel;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

/** The other version's chat service: the member's login to the chat server and what it receives. */
public class ChatBackServiceTest extends ChatAppTest {

    @Test
    public void theMembersChatLogsInAndStoresNotifiesAndBroadcastsWhatArrives() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserModel other = TestServer.login("13816000001");
        UserModel me = TestServer.login("13816000002");
        // written while the member's chat is not logged in: the server keeps it
        Chat chat = phone(other, new LinkedBlockingQueue<>()).getChatManager().createChat(me.id + "@im.example", null);
        chat.sendMessage("[--text--]在吗[真棒]");

        // bindChatService runs here, after both logins, so the service starts with the member
        // logged in and receives the message the server held.
        bindChatService(); // the app starts with the member logged in
        chatOf(me);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait ends when the message held by the server has produced its one notification.
        waitUntil(() -> shadowOf(notifications).size() == 1);

        SQLiteHelper db = new SQLiteHelper(app);
        // The stored content keeps its type tag; one message counts as one unread.
        assertEquals("[--text--]在吗[真棒]", db.getLastMessage(db.getWritableDatabase(), me.id, other.id).getContent());
        assertEquals(1, db.getUncheckedMessageNum(db.getWritableDatabase(), me.id, other.id));
        // The arrival is also broadcast under action_global_message, with the sender's full
        // address as "from".
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "action_global_message".equals(i.getAction())).findFirst().get();
        assertEquals(other.id + "@im.example/Smack", broadcast.getStringExtra("from"));
        // The notification id is the sender's id parsed as an int, so each sender has one
        // notification slot.
        Notification notice = shadowOf(notifications).getNotification(Integer.parseInt(other.id));
        // The ticker shows the sender's name and the text without the type tag, set off by spaces
        // and a colon.
        assertEquals("  13816000001  :  在吗[真棒]", notice.tickerText.toString());
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(other.id, open.getStringExtra("jid"));

        // a merchant's quote opens the quoted demand
        chat.sendMessage("[--request--]{\"demand_id\":\"7\",\"merchant_id\":\"9\"}");
        waitUntil(() -> shadowOf(notifications).size() == 2);
        // The chat notification is cancelled so the quote notification is the only one left at
        // index 0.
        notifications.cancel(Integer.parseInt(other.id));
        Notification quote = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("发现一条新的报价", quote.tickerText.toString());
        open = shadowOf(quote.contentIntent).getSavedIntent();
        assertEquals(QuotedNeedsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("7", open.getStringExtra("id"));
        assertEquals("9", open.getStringExtra("merchantid"));
    }

    @Test
    public void aLogoutEndsTheMembersChatAndTheNextMemberGetsOnlyTheirOwnMessages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserModel other = otherMember("13816000003");
        UserModel first = TestServer.login("13816000004");
        chatOf(first);
        // After the logout, the message to the first member is sent while no chat is logged in as
        // them.
        UserController.getInstance().logout(app);
        XMPPConnection phone = phone(other, new LinkedBlockingQueue<>());
        phone.getChatManager().createChat(first.id + "@im.example", null).sendMessage("[--text--]还在吗");

        UserModel second = TestServer.login("13816000005");
        // chatOf checks that the chat is now logged in as the second member.
        chatOf(second);
        phone.getChatManager().createChat(second.id + "@im.example", null).sendMessage("[--text--]你好");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, for the second member's message; the first member's message
        // raised none.
        waitUntil(() -> shadowOf(notifications).size() == 1 && "  13816000003  :  你好".equals(
                shadowOf(notifications).getNotification(Integer.parseInt(other.id)).tickerText.toString()));
        SQLiteHelper db = new SQLiteHelper(app);
        assertEquals(1, db.getUncheckedMessageNum(db.getWritableDatabase(), second.id, other.id));
        // Nothing is stored for the first member, so the logout ended their chat before their
        // message arrived.
        assertEquals(0, db.getUncheckedMessageNum(db.getWritableDatabase(), first.id, other.id));
    }

    @Test
    public void twoMessagesThatArriveBeforeTheScreenTakesThemAreBothStored() throws Exception {
        UserModel other = otherMember("13816000006");
        UserModel me = TestServer.login("13816000007");
        chatOf(me);
        Chat chat = phone(other, new LinkedBlockingQueue<>()).getChatManager().createChat(me.id + "@im.example", null);
        chat.sendMessage("[--text--]一");
        chat.sendMessage("[--text--]二");
        // both are taken on the chat thread before the main thread gets to either
        long end = System.currentTimeMillis() + 15000;
        while (!"[--text--]二".equals(ReflectionHelpers.getField(XChatManagerListener.getGlobalInstance(), "strMsg"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        // Both messages are stored as unread, although the second arrived before the first was
        // handled.
        waitUntil(() -> db.getUncheckedMessageNum(db.getWritableDatabase(), me.id, other.id) == 2);
        List<String> stored = db.getMessageList(db.getWritableDatabase(), me.id, other.id, 0, 5).stream()
                .map(ChatMsgEntity::getContent).collect(Collectors.toList());
        // The list comes back newest first.
        assertEquals(List.of("[--text--]二", "[--text--]一"), stored);
    }

    @Test
    public void withoutStorageOrABodyTheChatStillTakesWhatFollows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserModel other = otherMember("13816000008");
        UserModel me = TestServer.login("13816000009");
        XMPPConnection mine = chatOf(me).getPConnection();
        // Storage is unmounted only after the chat has logged in, so the login is not affected.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // a picture with no storage for it is refused with a note, the chat it opens too
        Chat chat = phone(other, new LinkedBlockingQueue<>()).getChatManager().createChat(me.id + "@im.example", null);
        // A picture body with no storage to save it in gives the toast, and it is not counted
        // among the unread messages checked at the end.
        chat.sendMessage("[--image--]AAAA");
        waitUntil(() -> ShadowToast.showedToast("您没有插入SD卡，图片不可用!"));
        // a packet with no body, such as a chat state or a receipt, is passed over
        Chat received = mine.getChatManager().getThreadChat(chat.getThreadID());
        for (MessageListener listener : received.getListeners()) {
            // A chat message with no body is handed straight to each listener.
            listener.processMessage(received, new Message(me.id + "@im.example", Message.Type.chat));
        }
        // One text after the picture and the empty message must still be stored, as the only
        // unread message.
        chat.sendMessage("[--text--]一");
        SQLiteHelper db = new SQLiteHelper(app);
        waitUntil(() -> db.getUncheckedMessageNum(db.getWritableDatabase(), me.id, other.id) == 1);
    }
}
