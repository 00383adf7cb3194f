/*
 * Tests the landing page. It stores the shop categories and supported cities, then after a delay
 * opens the login screen when logged out or the home page when logged in.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.GoodsController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.ShopCategoryModel;
import com.norberen.jiayuclient.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class LandingPageActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLandingPageLoadsCategoriesAndTheCityThenOpensLoginWhenLoggedOut() {
        Robolectric.buildActivity(LandingPageActivity.class).setup();

        // Both the category list and the supported city list must be stored before their contents
        // are checked.
        waitUntil(() -> GoodsController.getInstance().getShopCategory(app) != null
                && PrefUtil.getInstance(app).getSupportCity() != null);
        List<ShopCategoryModel> categories = GoodsController.getInstance().getShopCategory(app);
        // The category list must start with id "0", with the first seeded category second.
        assertEquals("0", categories.get(0).id);
        assertEquals("洗车", categories.get(1).name);
        // The chosen city id is saved as well.
        waitUntil(() -> "1326".equals(UserController.getInstance().getCityId(app)));
        assertNull(shadowOf(app).getNextStartedActivity()); // 2.5 s not yet over
        // Screens.next waits past the delay for the login screen to start.
        Screens.next(LoginActivity.class);
    }

    @Test
    public void theLandingPageOpensTheHomePageWhenLoggedIn() throws Exception {
        // A stored session makes the landing page go to the home page instead of the login screen.
        TestServer.login("13804000001");
        Robolectric.buildActivity(LandingPageActivity.class).setup();

        Screens.next(HomePageActivity.class);
    }
}
