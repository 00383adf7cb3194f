/*
 * Tests how the app handles JPush custom messages. push() broadcasts each message the way the
 * JPush SDK delivers it, then lets the main looper run, and the tests check what the member sees.
 * The first test logs a member in, opens the home page and checks that a quote message shows the
 * quote banner with its count. The second test marks the app's only process as cached so the
 * messages arrive while the app is in the background. It then checks the system messages kept on
 * the device and the screens that each notification opens.
 */
package com.norberen.jiayuclient.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.SystemMessageController;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.activity.HomePageActivity;
import com.norberen.jiayuclient.ui.activity.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class PushBroadcastReceiverTest extends AppTest {
    /**
     * Supplies the system services, the package name and the strings used by the background test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a custom message as JPush does: its action, the app's category and the EXTRA_EXTRA JSON. */
    public static void push(String json) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, json));
        // Broadcast receivers run on the main looper. Idling for one second of simulated time lets
        // the receiver and any work it posts finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aQuoteMessageShowsOnTheHomePageWhosePushAliasIsTheMembersJid() throws Exception {
        UserModel user = TestServer.login("13811000010");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The home page must have registered the member's jid as the push alias, so pushes
        // addressed to that member reach this device.
        assertEquals(user.jid, JPushInterface.alias);

        // The bidCount of 3 in the JSON appears in the banner text asserted below.
        push("{\"type\":2,\"bidCount\":3,\"is_silent\":\"0\"}");
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlGetNewQuote).getVisibility());
        assertEquals("您有3个商家报价", ((TextView) home.findViewById(R.id.tvQuoteCount)).getText().toString());
    }

    @Test
    public void payAndOrderClosedMessagesAreStoredAndNotifiedInTheBackground() throws Exception {
        TestServer.login("13811000011");
        // The process list holds only this package's process, with importance IMPORTANCE_CACHED.
        // The app therefore looks backgrounded, and incoming messages become notifications.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        // The order number P100 in this message is expected again later, in the extras of the
        // intent that opens PayActivity.
        push("{\"type\":6,\"order_no\":\"P100\",\"is_shop\":1,\"is_silent\":\"1\"}");
        push("{\"type\":2,\"bidCount\":1}");
        push("{\"type\":8,\"is_silent\":\"0\"}");

        // All three messages are notified, but only two of them are kept as system messages.
        assertEquals(2, SystemMessageController.getInstance().getAllSystemMessageList(app).size());
        List<Intent> opens = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
            opens.add(shadowOf(n.contentIntent).getSavedIntent());
        }
        // One notification per message.
        assertEquals(3, opens.size());
        Intent pay = opens.stream().filter(i -> i.getComponent().getClassName().equals(PayActivity.class.getName())).findFirst().get();
        assertEquals("P100", pay.getStringExtra("EVALUATE_DATA"));
        // At least one notification opens the home page with the flag that marks it as opened from
        // a notification.
        assertTrue(opens.stream().anyMatch(i -> i.getBooleanExtra(HomePageActivity.BUNDLE_KEY_FROM_NOTIFY, false)));
    }
}
