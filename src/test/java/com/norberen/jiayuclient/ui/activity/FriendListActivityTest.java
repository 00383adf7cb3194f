/*
 * Each test sets up a contact on the test server, then clicks the first list row and checks the
 * jid that the chat screen's intent carries. The first test reopens the home page for each of the
 * friend list's two pager tabs, followed owners then favourite merchants, and also checks the name
 * stored locally for that jid. The second test finds a member by phone number on the add-contact
 * screen.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.ChatController;
import com.norberen.jiayuclient.controller.MerchantController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The friend list and the contact search, whose rows open the chat. */
public class FriendListActivityTest extends AppTest {

    /** The chat the first row of the list opens. */
    private static int chatFromFirstRow(PullToRefreshListView list) {
        list.getRefreshableView().performItemClick(null, 1, 0); // row 0 is the list's header
        // The jid comes from the chat intent's BUNDLE_KEY_TARGET_JID extra; if the extra is
        // absent, the value is 0.
        return Screens.next(ChatActivity.class).getIntent().getIntExtra("BUNDLE_KEY_TARGET_JID", 0);
    }

    @Test
    public void followedOwnersAndFavouriteMerchantsOpenTheChat() throws Exception {
        String other = TestServer.login("13810000091").jid;
        UserModel me = TestServer.login("13810000092");
        // Following the other member and collecting merchant 1 give each tab one contact to show.
        UserController.getInstance().attention(me.member_session_id, other);
        MerchantController.getInstance().collect(me.member_session_id, "1", 1, true);

        // names and jids are indexed by tab: tab 0 expects the followed member's phone number, tab
        // 1 the merchant's name.
        String[] names = {"13810000091", "西湖车美汇"};
        int[] jids = {Integer.parseInt(other), 501};
        for (int tab = 0; tab < 2; tab++) {
            // The home page is rebuilt each round because the previous row click moved on to the
            // chat.
            HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
            home.findViewById(R.id.rbConversation).performClick();
            home.findViewById(R.id.tvRight).performClick();
            FriendListActivity friends = Screens.next(FriendListActivity.class);
            ViewPager pages = friends.findViewById(R.id.vp);
            pages.setCurrentItem(tab);
            String name = names[tab];
            // Waiting for the name makes sure the tab's rows have loaded before the first one is
            // clicked.
            waitUntil(() -> Screens.texts(friends).contains(name));
            // getChildAt(tab) relies on the pager's children being in page order.
            assertEquals(jids[tab], chatFromFirstRow((PullToRefreshListView) pages.getChildAt(tab).findViewById(R.id.rlv)));
            // The contact's name cached in the local DB under that jid must match the name the row
            // showed.
            assertEquals(name, ChatController.getInstance().getUserInfoFromDB(friends, jids[tab]).name);
        }
    }

    @Test
    public void aMemberFoundByPhoneOpensTheChat() throws Exception {
        String other = TestServer.login("13810000081").jid;
        TestServer.login("13810000082");
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.etSearchBar)).setText("13810000081");
        ListView found = ((PullToRefreshListView) add.findViewById(R.id.rlv)).getRefreshableView();
        // Typing the number starts the search. Three entries mean exactly one member was found.
        waitUntil(() -> found.getCount() == 3); // the header, the member and the footer
        assertEquals(Integer.parseInt(other), chatFromFirstRow(add.findViewById(R.id.rlv)));
    }
}
