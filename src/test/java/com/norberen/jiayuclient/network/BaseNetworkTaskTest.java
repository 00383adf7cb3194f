/*
 * Tests the two failure paths shared by network tasks: a session the server no longer knows, and a
 * device with no active network. In the first test, the member's token is dropped on the stub
 * server, so the next screen's request is refused. The member is then logged out and sent to login
 * with a toast. A fresh login still has the city id and shop categories stored on the device. In
 * the second test, the active network info is cleared, and opening the car list must show a
 * CommonAlertDialog.
 */
package com.norberen.jiayuclient.network;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.GoodsController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.activity.CarBeautyActivity;
import com.norberen.jiayuclient.ui.activity.CarListActivity;
import com.norberen.jiayuclient.ui.activity.HomePageActivity;
import com.norberen.jiayuclient.ui.activity.LandingPageActivity;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayuclient.ui.view.dialog.CommonAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BaseNetworkTaskTest extends AppTest {

    @Test
    public void anExpiredSessionLogsTheMemberOutAndOpensLoginKeepingWhatTheDeviceFound() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserModel user = TestServer.login("13804000020");
        // Going through the landing page to the home page lets the app fetch and store the city
        // and categories before the session is dropped.
        Robolectric.buildActivity(LandingPageActivity.class).setup();
        Screens.next(HomePageActivity.class);
        // Only the server forgets the token. The client still sends it, so the car list's first
        // request is answered as an unknown session.
        server.store.dropToken(user.member_session_id);

        Robolectric.buildActivity(CarListActivity.class).setup();
        Screens.next(LoginActivity.class);
        assertEquals(app.getString(R.string.you_have_been_kick_out_please_relog), ShadowToast.getTextOfLatestToast());
        assertFalse(UserController.getInstance().isLogin(app));

        // a new login goes straight to the home page, whose screens still know the city and categories
        TestServer.login("13804000020");
        // The city id stored before the forced logout is still there after logging in again.
        assertEquals("1326", UserController.getInstance().getCityId(app));
        // The categories arrive asynchronously, so the test waits for them before opening a screen
        // that uses them.
        waitUntil(() -> GoodsController.getInstance().getShopCategory(app) != null);
        Robolectric.buildActivity(CarBeautyActivity.class).setup();
    }

    @Test
    public void withoutANetworkTheScreenSaysSoInsteadOfCalling() throws Exception {
        TestServer.login("13804000021");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app report that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Robolectric.buildActivity(CarListActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
