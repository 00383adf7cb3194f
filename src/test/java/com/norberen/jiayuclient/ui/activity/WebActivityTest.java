/*
 * Drives a home-page banner through to the web page it opens, then calls into that page's script
 * bridge. A logged-in user is needed first because the loaded URL must carry that user's session
 * id. The URL is read from Robolectric's WebView shadow. The bridge registered as "android" comes
 * back as a plain Object, so quickWashCar is found and invoked by reflection.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebActivityTest extends AppTest {

    @Test
    public void aHomeBannerOpensItsPageWithTheSessionWhoseQuickWashCallOpensQuickWash() throws Exception {
        UserModel user = TestServer.login("13811000030");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ViewPager banners = (ViewPager) home.findViewById(R.id.vpBanner);
        // Banner pages arrive asynchronously, so the first child exists only after this wait;
        // clicking before it would fail on a null child.
        waitUntil(() -> banners.getChildCount() > 0);
        banners.getChildAt(0).performClick();

        WebActivity web = Screens.next(WebActivity.class);
        WebView page = (WebView) web.findViewById(R.id.wvWeb);
        assertEquals(server.url() + "/img/wash.html?member_session_id=" + user.member_session_id,
                shadowOf(page).getLastLoadedUrl());

        // The name must match the one the page's script uses for the bridge.
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        bridge.getClass().getMethod("quickWashCar").invoke(bridge);
        Screens.next(QuickWashActivity.class);
    }
}
