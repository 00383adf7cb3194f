/*
 * Drives the profile screens end to end against the stub server from TestServer, using Robolectric
 * activities: the member's own profile, another member's profile, and the read-only profile. Each
 * test logs in through TestServer and opens a screen, either by clicking in another activity and
 * collecting the started one with Screens.next, or by building it directly with a target jid
 * extra. It then acts on views and polls with waitUntil until the screen or server.store shows the
 * effect. Most assertions read rows back from the stub store, so a UI action passes only once its
 * request has reached the server.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.Social;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.DiscoverController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

public class PersonalInfoActivityTest extends AppTest {

    /**
     * Casts the view found by id to TextView and returns its current text as a String; an id that
     * is absent or not a TextView makes the test fail.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theOwnProfileTakesANewAvatarAndIsEdited() throws Exception {
        StubServer server = TestServer.start();
        String me = TestServer.login("13810000041").jid;
        // The own profile is reached the way a user reaches it, by tapping the home page's avatar,
        // instead of being built with an intent.
        Robolectric.buildActivity(HomePageActivity.class).setup().get().findViewById(R.id.ivAvatar).performClick();
        PersonalInfoActivity profile = Screens.next(PersonalInfoActivity.class);
        // The member row is fetched once, before the upload, and the wait below keeps re-reading
        // its header, so it can only pass if the store updates this same object in place.
        JsonObject member = server.store.first("members", "id", me);

        profile.findViewById(R.id.ivAvatar).performClick();
        Social.pickPhoto(profile);
        // A header ending in .png shows the picked photo was uploaded and recorded for this
        // member.
        waitUntil(() -> member.get("header").getAsString().endsWith(".png"));
        // The store keeps URLs under Store.SERVER; swapping in the running server's url gives the
        // form the client caches, so the two can be compared.
        String header = member.get("header").getAsString().replace(Store.SERVER, server.url());
        waitUntil(() -> header.equals(UserController.getInstance().getUserInfo(profile).header));

        profile.findViewById(R.id.tvEdit).performClick();
        PersonalInfoEditActivity edit = Screens.next(PersonalInfoEditActivity.class);
        // The nickname is still the mobile number before editing; waiting for it ensures the form
        // has loaded, so a late load cannot overwrite the values set below.
        waitUntil(() -> text(edit, R.id.etNickname).equals("13810000041"));
        // Sex and driving age as their wheels set them.
        int[] fields = {R.id.etNickname, R.id.etSex, R.id.etDriveAge, R.id.etPersonalStatus, R.id.etHobbits,
                R.id.etFrequentLocations, R.id.etPersonalDesc};
        String[] values = {"小周", "女", "1-3年", "慢慢开", "钓鱼", "拱墅区", "周末洗车"};
        // fields and values are parallel arrays: values[i] goes into the view with id fields[i].
        for (int i = 0; i < fields.length; i++) {
            ((TextView) edit.findViewById(fields[i])).setText(values[i]);
        }
        GridView album = edit.findViewById(R.id.ugvPhotos);
        // The album grid's last cell is built from the adapter and clicked before picking a photo;
        // the album saved below ends with one entry.
        album.getAdapter().getView(album.getAdapter().getCount() - 1, null, album).performClick();
        Social.pickPhoto(edit);
        // tvRight submits the form; the profile's user name turning into the new nickname marks
        // the end of the save.
        edit.findViewById(R.id.tvRight).performClick();

        waitUntil(() -> text(profile, R.id.tvUserName).equals("小周"));
        JsonObject info = server.store.first("profiles", "system_user_id", me);
        String saved = "";
        // Each field is followed by a space, so six fields give a string with a trailing space, as
        // the expected value shows.
        for (String field : new String[]{"gender", "driving_exp", "signature", "interests", "haunts", "personal_description"}) {
            saved += info.get(field).getAsString() + " ";
        }
        // The saved gender is the value 0 for the 女 entered above; the nickname is checked on
        // screen instead of here.
        assertEquals("0 1-3年 慢慢开 钓鱼 拱墅区 周末洗车 ", saved);
        assertEquals(1, info.getAsJsonArray("albums").size());
    }

    @Test
    public void anotherMembersProfileIsFollowedAndReportedAndOpensTheirPostsFollowsAndFans() throws Exception {
        StubServer server = TestServer.start();
        UserModel other = TestServer.login("13810000051");
        String me = TestServer.login("13810000052").jid;
        // The second login makes me the current user, while other's session is still used here to
        // post one event and to follow me.
        DiscoverController.getInstance().publishEvent(other.member_session_id, "今天去洗车", "120.15", "30.27", Collections.emptyList());
        UserController.getInstance().attention(other.member_session_id, me);
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent().putExtra("BUNDLE_KEY_TARGET_JID", other.jid)).setup().get(); // as the feed opens it
        // The single published event makes the events counter read 1 once the profile has loaded.
        waitUntil(() -> text(profile, R.id.tvEventsCount).equals("1"));

        profile.findViewById(R.id.chAttention).performClick();
        waitUntil(() -> text(profile, R.id.chAttention).equals("已关注"));
        // A follow row is keyed by the follower's id, with the followed member as target_id.
        assertEquals(other.jid, server.store.first("follows", "member_id", me).get("target_id").getAsString());

        profile.findViewById(R.id.llPersonalEvents).performClick();
        PersonalTrendsActivity trends = Screens.next(PersonalTrendsActivity.class);
        waitUntil(() -> Screens.texts(trends).contains("今天去洗车"));
        for (int list : new int[]{R.id.tvSubscribers, R.id.tvMyFans}) { // each holds this member
            profile.findViewById(list).performClick();
            AttentionActivity people = Screens.next(AttentionActivity.class);
            waitUntil(() -> Screens.texts(people).contains("13810000052"));
            ((PullToRefreshListView) people.findViewById(R.id.rlv)).getRefreshableView().performItemClick(null, 1, 0);
            assertEquals(me, Screens.next(PersonalInfoActivity.class).getIntent().getStringExtra("BUNDLE_KEY_TARGET_JID"));
        }

        // Clicking again unfollows: the label reverts and the follows row for me is removed.
        profile.findViewById(R.id.chAttention).performClick();
        waitUntil(() -> text(profile, R.id.chAttention).equals("关注"));
        assertNull(server.store.first("follows", "member_id", me));
        // On another member's profile, tvEdit opens the report screen.
        profile.findViewById(R.id.tvEdit).performClick();
        ReportActivity report = Screens.next(ReportActivity.class);
        report.findViewById(R.id.rbViolence).performClick();
        report.findViewById(R.id.llSubmit).performClick();
        waitUntil(report::isFinishing);
        JsonObject row = server.store.first("reports", "member_id", me);
        // The report row stores the reported member as system_user_id and the violence choice as
        // type 2.
        assertEquals(other.jid + " 2", row.get("system_user_id").getAsString() + " " + row.get("type").getAsString());
    }

    @Test
    public void theReadOnlyProfileShowsTheMemberAndOpensTheReport() throws Exception {
        TestServer.login("13810000071");
        // The nickname comes from the intent extra; the other expected texts must come from data
        // loaded for jid 101.
        OthersPersonalInfoActivity others = Robolectric.buildActivity(OthersPersonalInfoActivity.class, new Intent()
                .putExtra("BUNDLE_KEY_TARGET_JID", "101").putExtra(OthersPersonalInfoActivity.NICK_NAME, "阿杰")).setup().get();
        waitUntil(() -> Screens.texts(others).containsAll(List.of("阿杰", "爱车如家", "5年", "自驾游", "西湖区")));
        others.findViewById(R.id.tvRight).performClick();
        // The report screen receives the same target jid the read-only profile was given.
        assertEquals("101", Screens.next(ReportActivity.class).mTargetJid);
    }
}
