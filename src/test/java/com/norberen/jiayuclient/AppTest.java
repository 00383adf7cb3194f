package com.norberen.jiayuclient;

import com.easemob.chat.EMChatManager;
import com.norberen.jiayuclient.controller.CartController;
import com.norberen.jiayuclient.persistence.DBHelper;
import com.norberen.jiayuclient.utils.PrefUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/**
 * A test of the program as a fresh install sees it. Robolectric gives each test a new
 * Application, but the program's process-wide singletons outlive it within the test JVM: they
 * are let go here (the preferences and database that PrefUtil and DBHelper hold, EventBus's
 * subscribers, the cart, the chat login), and the backend replacement is started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void freshInstall() throws Exception {
        EMChatManager.getInstance().logout();
        clear(PrefUtil.class, "mInstance");
        clear(DBHelper.class, "sqlhelper");
        clear(EventBus.class, "defaultInstance");
        CartController.cartItems.clear();
        server = TestServer.start();
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
