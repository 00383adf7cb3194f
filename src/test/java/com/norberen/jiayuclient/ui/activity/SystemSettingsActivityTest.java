/*
 * Covers two actions of the settings screen reached from the home page's drawer: clearing the
 * cache and logging out. openSettings logs in with the given mobile number, builds the home page
 * and clicks the drawer's settings item, returning the screen that opens. Each test uses its own
 * number.
 */
package com.norberen.jiayuclient.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.UserController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class SystemSettingsActivityTest extends AppTest {

    /** Logged in, the settings opened from the home page's drawer. */
    static SystemSettingsActivity openSettings(String mobile) throws Exception {
        TestServer.login(mobile);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.llSettings).performClick();
        return Screens.next(SystemSettingsActivity.class);
    }

    @Test
    public void theCacheSizeIsShownAndCleared() throws Exception {
        // A 4096-byte file is written into the app's cache directory before the screen opens, so
        // the size shown at first cannot be 0B.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SystemSettingsActivity settings = openSettings("13811000001");
        TextView size = (TextView) settings.findViewById(R.id.cache);
        assertNotEquals("0B", size.getText().toString());

        settings.findViewById(R.id.llClearCache).performClick();
        // The label updates at once on the click, and the file itself is removed.
        assertEquals("0B", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        SystemSettingsActivity settings = openSettings("13811000002");
        settings.findViewById(R.id.tvLogout).performClick();

        Screens.next(LoginActivity.class);
        // The login state is read through the controller, so the stored session must be gone, not
        // only the screen changed.
        assertFalse(UserController.getInstance().isLogin(settings));
        assertTrue(settings.isFinishing());
    }
}
