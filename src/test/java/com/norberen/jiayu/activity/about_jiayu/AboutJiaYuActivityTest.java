/*
 * Tests AboutJiaYuActivity. Once its version text fills in, the screen shows the up-to-date
 * message, and its three buttons open the terms, contact and feedback screens. A newer row in the
 * server store's versions table makes the screen offer an update instead.
 */
package com.norberen.jiayu.activity.about_jiayu;

import static com.norberen.jiayu.JiaYuScreens.open;
import static com.norberen.jiayu.JiaYuScreens.text;
import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.ui.activity.ContactActivity;
import com.norberen.jiayuclient.ui.activity.FeedBackActivity;
import com.norberen.jiayuclient.ui.activity.TermsActivity;

import org.junit.Test;

/** The other version's about screen: the version check, then terms, contact and feedback. */
public class AboutJiaYuActivityTest extends AppTest {

    private static AboutJiaYuActivity checked() {
        AboutJiaYuActivity screen = open(AboutJiaYuActivity.class);
        // Waits until the version text is non-empty, so the assertions see the result of the
        // version check.
        waitUntil(() -> !text(screen, R.id.tv_Version).isEmpty());
        return screen;
    }

    @Test
    public void theVersionIsCheckedAndTheLinksOpen() {
        AboutJiaYuActivity screen = checked();
        assertEquals("已是最新版本!", text(screen, R.id.tv_Version));
        int[] buttons = {R.id.bt_servicerTerm, R.id.bt_contactUs, R.id.bt_fackBack};
        Class<?>[] screens = {TermsActivity.class, ContactActivity.class, FeedBackActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            // Buttons and screens are paired by index: each click's started intent must name the
            // matching screen class.
            assertEquals(screens[i].getName(), Screens.nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void aNewerVersionIsOffered() {
        // Copies the first versions row and sets ver to 2, so the table holds a newer version.
        // deepCopy leaves the original row unchanged.
        JsonObject newer = server.store.table("versions").get(0).deepCopy();
        newer.addProperty("ver", 2);
        server.store.table("versions").add(newer);
        try {
            assertEquals("有新版本,点击更新!", text(checked(), R.id.tv_Version));
        } finally {
            // Removed in finally, so the added row does not stay in the store after this test,
            // whether it passes or fails.
            server.store.table("versions").remove(newer);
        }
    }
}
