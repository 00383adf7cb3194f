/*
 * Finds another member by phone number on the add-friends screen and adds them. The check is made
 * through two XMPP connections: the member's, from the bound chat service, and the other member's
 * own client. An empty search gives only a prompt toast. A filled search lists one row. That row's
 * add button leaves each side's roster holding the other.
 */
package com.norberen.jiayu.activity.chat;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.UserModel;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.LinkedBlockingQueue;

/** Finding a member by phone and adding them to the roster, on the chat server. */
public class AddNewFriendsActivityTest extends ChatAppTest {

    @Test
    public void aMemberFoundByPhoneJoinsTheRoster() throws Exception {
        // otherMember logs the other member in and out, so they exist on the server, and binds the
        // chat service. The member's login after it is what the chat service then logs in to the
        // chat server.
        UserModel other = otherMember("13816000021");
        UserModel me = TestServer.login("13816000022");
        // chatOf waits until the member's chat connection is authenticated, so the roster read at
        // the end comes from a live session.
        XMPPConnection mine = chatOf(me).getPConnection();
        XMPPConnection phone = phone(other, new LinkedBlockingQueue<>());
        AddNewFriendsActivity add = Robolectric.buildActivity(AddNewFriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddNewFriendsActivity.class)).setup().get();

        // A search with an empty field shows only the prompt toast. The list is checked only after
        // a number is entered.
        add.findViewById(R.id.bt_searChFriends).performClick();
        assertTrue(ShadowToast.showedToast("请输入对方手机号"));

        ((EditText) add.findViewById(R.id.et_search_friends)).setText("13816000021");
        add.findViewById(R.id.bt_searChFriends).performClick();
        ListView found = (ListView) add.findViewById(R.id.lv_addFriends);
        // The list has no adapter until the search reply arrives, so the test polls for it.
        waitUntil(() -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getCount());
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("13816000021", ((TextView) row.findViewById(R.id.tv_addFriendsName)).getText().toString());

        // The add button on the row sends the request and shows the success toast. Both rosters
        // are then polled, because the other client receives the request asynchronously.
        row.findViewById(R.id.bt_addSearchFriends).performClick();
        assertTrue(ShadowToast.showedToast("添加好友成功"));
        // the server's roster holds the other member, whose client takes the request it passes on
        waitUntil(() -> mine.getRoster().getEntry(other.id + "@im.example") != null
                && phone.getRoster().getEntry(me.id + "@im.example") != null);
    }
}
