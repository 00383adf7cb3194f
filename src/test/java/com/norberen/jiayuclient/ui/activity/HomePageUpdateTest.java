/*
 * Tests the update check that the home page runs. The first test adds a versions row with ver 2 to
 * the store. The home page then offers the update with that row's notes. Confirming it downloads
 * the package, and confirming the second dialog starts an install intent for the downloaded file.
 * The added row is removed in finally so that other tests see no newer version. The second test
 * expects no dialog at all.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

public class HomePageUpdateTest extends AppTest {

    /** The dialog shown, with its text, once it shows. */
    private static Dialog shown(String text) {
        // The wait covers both the dialog existing and it actually showing. The dialog is returned
        // after its text is checked.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        return dialog;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndTheInstallPromptOpens() throws Exception {
        // The first row is copied so the new row carries all its fields while addProperty leaves
        // the original unchanged.
        JsonObject newer = server.store.table("versions").get(0).deepCopy();
        newer.addProperty("ver", 2);
        // The notes hold a literal backslash-r backslash-n, which the dialog must show as a line
        // break.
        newer.addProperty("content", "修复问题\\r\\n更快");
        server.store.table("versions").add(newer);
        try {
            TestServer.login("13811000040");
            HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
            shown("修复问题\n更快").findViewById(R.id.tvPositive).performClick();
            shown(home.getString(R.string.confirm_install)).findViewById(R.id.tvPositive).performClick();
            Intent install = Screens.nextIntent();
            // The intent's type is the APK MIME type. Its data path must hold the same bytes as
            // the stub server's update.apk, proving the download completed.
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/img/update.apk")),
                    Files.readAllBytes(Paths.get(install.getData().getPath())));
        } finally {
            // The row is removed even when an assert fails, so the store goes back to its seed
            // versions.
            server.store.table("versions").remove(newer);
        }
    }

    @Test
    public void withoutANewerVersionNothingShows() throws Exception {
        TestServer.login("13811000041");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // the update check is answered before the banners, which load after it
        waitUntil(() -> ((ViewPager) home.findViewById(R.id.vpBanner)).getChildCount() > 0);
        // No dialog was ever created, not merely none showing.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
