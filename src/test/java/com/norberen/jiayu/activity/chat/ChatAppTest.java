package com.norberen.jiayu.activity.chat;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.service.ChatBackService;
import com.norberen.jiayu.activity.chat.tools.XChatManagerListener;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.UserModel;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * A test of the other version's chat on the backend replacement's XMPP server: a device with its
 * storage mounted, the chat service bound as Android binds it, the other member's own client,
 * and none of the chat's process-wide state of an earlier test.
 */
public abstract class ChatAppTest extends AppTest {
    private final List<XMPPConnection> phones = new ArrayList<>();

    @Before
    public void freshChat() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyApplication.isChatActivityOpen = false;
        for (String field : new String[]{"chatManagerListener", "mContext", "application", "sqLiteHelper"}) {
            ReflectionHelpers.setStaticField(XChatManagerListener.class, field, null);
        }
        ReflectionHelpers.setStaticField(XChatManagerListener.class, "friendList", new ArrayList<>());
    }

    @After
    public void leaveChat() {
        if (ChatBackService.connection != null) {
            ChatBackService.connection.disconnect();
            ChatBackService.connection = null;
        }
        for (XMPPConnection phone : phones) {
            phone.disconnect();
        }
    }

    /** Android's part of the Application's bindService: creates the chat service and hands over its binder. */
    protected static void bindChatService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(ChatBackService.class.getName(), bound.getComponent().getClassName());
        ChatBackService service = Robolectric.buildService(ChatBackService.class, bound).create().get();
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(bound.getComponent(), service.onBind(bound));
    }

    /** The other member, by a login that is left again; then the app starts logged out, its chat bound. */
    protected static UserModel otherMember(String mobile) throws Exception {
        UserModel other = TestServer.login(mobile);
        UserController.getInstance().logout(RuntimeEnvironment.getApplication());
        bindChatService();
        return other;
    }

    /** The Application's chat, once it has logged the member in to the chat server. */
    protected static ChatBackService.ChatServiceBinder chatOf(UserModel member) {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        waitUntil(() -> app.getChatServiceBinder().getPConnection() != null
                && app.getChatServiceBinder().getPConnection().isAuthenticated());
        assertEquals(member.id + "@im.example/Smack", app.getChatServiceBinder().getUsername());
        return app.getChatServiceBinder();
    }

    /** The other member's own chat client, which queues the bodies of the messages it receives. */
    protected XMPPConnection phone(UserModel member, Queue<String> received) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "im.example");
        config.setSASLAuthenticationEnabled(false);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection phone = new XMPPConnection(config);
        phones.add(phone);
        phone.connect();
        phone.addPacketListener(p -> received.add(((Message) p).getBody()), new MessageTypeFilter(Message.Type.chat));
        phone.login(member.id, member.id);
        return phone;
    }
}
