/*
 * Tests the home page after login: the radio bar's four pages and titles, the drawer's member
 * details and entries, and the nickname edit. open logs in through the test server before the
 * activity is built, so the screen starts with a stored session.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomePageActivityTest extends AppTest {

    private HomePageActivity open(String mobile) throws Exception {
        // Logging in must come first, since the home page reads the stored member when it is
        // created.
        TestServer.login(mobile);
        return Robolectric.buildActivity(HomePageActivity.class).setup().get();
    }

    private String title(HomePageActivity home) {
        return ((TextView) home.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void theRadioBarSwitchesTheFourPagesWithTheirTitles() throws Exception {
        HomePageActivity home = open("13804000010");
        ViewPager pages = (ViewPager) home.findViewById(R.id.vpContent);
        assertEquals(home.getString(R.string.app_title), title(home));

        // The tabs are clicked in this order, so the expected page is (i + 1) % 4. Orders is page
        // 1, the cart page 2, conversation page 3, and home wraps back to page 0, where the screen
        // starts.
        int[] tabs = {R.id.rbOrder, R.id.rbShopCart, R.id.rbConversation, R.id.rbHome};
        int[] titles = {R.string.orders, R.string.shop_cart, R.string.conversation, R.string.app_title};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            assertEquals((i + 1) % 4, pages.getCurrentItem());
            assertEquals(home.getString(titles[i]), title(home));
        }
    }

    @Test
    public void theDrawerShowsTheMemberAndOpensItsScreens() throws Exception {
        HomePageActivity home = open("13804000011");
        // A newly logged-in member's name field shows their phone number.
        assertEquals("13804000011", ((EditText) home.findViewById(R.id.etUserName)).getText().toString());
        // Only the suffix is checked, since the city text may carry a prefix.
        assertTrue(((TextView) home.findViewById(R.id.tvLocCity)).getText().toString().endsWith("杭州市"));

        int[] entries = {R.id.ivAvatar, R.id.llDefaultRide, R.id.llFav, R.id.llRedeem, R.id.llRecords,
                R.id.llSystemMsg, R.id.llSettings};
        Class<?>[] screens = {PersonalInfoActivity.class, CarListActivity.class, FavMerchantActivity.class,
                CouponsActivity.class, DemandsActivity.class, SystemMessageActivity.class, SystemSettingsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            // Only the next started intent's component is checked and no screen is built, so the
            // home page stays in front for the next click.
            assertEquals(screens[i].getName(), Screens.nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void theNicknameEditIsSavedOnTheServer() throws Exception {
        HomePageActivity home = open("13804000012");
        EditText name = (EditText) home.findViewById(R.id.etUserName);
        // The same edit button toggles: the first click enables the field, the second saves it.
        home.findViewById(R.id.ivEditUserName).performClick();
        assertTrue(name.isEnabled());
        name.setText("老王");
        home.findViewById(R.id.ivEditUserName).performClick();

        // The member is read before the wait, to get the session token used to find the server's
        // row.
        UserModel user = UserController.getInstance().getUserInfo(home);
        // The locally cached name updates after the save request is answered, so it is polled
        // before the server row is checked.
        waitUntil(() -> "老王".equals(UserController.getInstance().getUserInfo(home).name));
        assertEquals("老王", server.store.memberByToken(user.member_session_id).get("name").getAsString());
    }
}
