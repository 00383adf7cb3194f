/*
 * Opens merchant 2's homepage against the test server and checks its three pages. The profile page
 * opens in the middle at index 1, page 0 switches between two service lists with radio buttons,
 * and a third button shows the reviews. The heart adds a row to, and removes it from, the server's
 * favourites table. The second test holds the profile reply on a latch until the screen is
 * destroyed, then waits for the review fragment's model to be set. MerchantScreens supplies
 * open(), text(), heart() and the navigation check.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.fragment.MerchantHomeReviewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

public class MerchantHomepageActivityTest extends MerchantScreens {

    @Test
    public void theThreePagesShowTheMerchantAndTheHeartKeepsTheFavouriteOnTheServer() throws Exception {
        StubServer server = TestServer.start();
        UserModel user = TestServer.login("13805000002");
        // The member id is looked up from the session token so that favourite rows can be matched
        // to this member.
        String member = server.store.memberByToken(user.member_session_id).get("id").getAsString();
        MerchantHomepageActivity home = open("2");
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp)).getCurrentItem());
        waitUntil(() -> text(home, R.id.tvNickname).equals("上城汽车服务中心"));
        assertTrue(Screens.texts(home).containsAll(Arrays.asList("13900000002", "中山南路 120 号", "08:30-19:00", "保养与维修。", "距离：3.74km")));
        // Of the badges, only the lobby one is expected to be hidden for this merchant.
        assertEquals(View.GONE, home.findViewById(R.id.chkLobby).getVisibility()); // the one badge it lacks
        assertEquals(1, ((GridView) home.findViewById(R.id.gvImages)).getAdapter().getCount());
        // heart() returns the resource id the image was created from, so comparing ids tells which
        // heart state is shown.
        assertEquals(R.drawable.ic_chb_add_favourite_normal, heart(home));
        home.findViewById(R.id.tvPhone).performClick();
        assertEquals("tel:13900000002", Screens.nextIntent().getDataString());
        home.findViewById(R.id.tvNavi).performClick();
        assertNavigatesTo("中山南路 120 号", "30.243200", "120.170500");

        home.findViewById(R.id.rbSubject).performClick();
        assertEquals(0, ((ViewPager) home.findViewById(R.id.vp)).getCurrentItem());
        // Waiting for one service to show and the other to be gone proves that the radio button
        // replaced the list instead of adding to it.
        waitUntil(() -> Screens.texts(home).contains("精致洗车") && !Screens.texts(home).contains("更换机油"));
        home.findViewById(R.id.rbWeixiu).performClick();
        waitUntil(() -> Screens.texts(home).contains("更换机油") && !Screens.texts(home).contains("精致洗车"));

        home.findViewById(R.id.rbComment).performClick();
        waitUntil(() -> Screens.texts(home).contains("师傅很专业。") && !text(home, R.id.tvMin).isEmpty());
        // The header is reached through tvMin's parent, so rbRate is found in the same header as
        // the score.
        View header = (View) home.findViewById(R.id.tvMin).getParent();
        // The stars must equal the score rounded by Math.round with no tolerance; a score of 4.5,
        // for example, must show 5 stars.
        assertEquals(Math.round(Double.parseDouble(text(home, R.id.tvMin))), ((RatingBar) header.findViewById(R.id.rbRate)).getRating(), 0);

        home.findViewById(R.id.ivRight).performClick();
        waitUntil(() -> heart(home) == R.drawable.ic_chb_add_favourite_checked);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Exactly one favourite row for this member and merchant 2; a second row would fail the
        // check.
        assertEquals(1, server.store.find("favourites", f -> f.get("member_id").getAsString().equals(member)
                && f.get("obj_id").getAsString().equals("2")).size());

        // A fresh screen must take the checked heart from the server, since nothing else carries
        // it over.
        MerchantHomepageActivity again = open("2"); // the stored state, and the heart takes it back
        waitUntil(() -> heart(again) == R.drawable.ic_chb_add_favourite_checked);
        again.findViewById(R.id.ivRight).performClick();
        waitUntil(() -> heart(again) == R.drawable.ic_chb_add_favourite_normal);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // first() returning null means this member has no favourite rows left at all.
        assertNull(server.store.first("favourites", "member_id", member));
    }

    @Test
    public void aHomepageLeftBeforeItsProfileComesTakesItQuietly() throws Exception {
        StubServer server = TestServer.start();
        TestServer.login("13805000003");
        // The server's private action map is read by reflection to keep the original handler, both
        // to delegate to it and to put it back.
        Map<String, StubServer.Action> paths = ReflectionHelpers.getField(server, "actions");
        StubServer.Action profileReply = paths.get("/Home/getMerchant");
        CountDownLatch left = new CountDownLatch(1);
        // The replacement holds each profile request until the latch opens, then answers as the
        // original handler would.
        server.on("/Home/getMerchant", req -> {
            try {
                left.await(); // the answer comes once the member has left
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return profileReply.handle(req);
        });
        try {
            // Idles the main looper first, as open() does, so the location fix is stored before
            // the screen starts.
            shadowOf(Looper.getMainLooper()).idle(); // the location fix, as open() waits for it
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantHomepageActivity.class);
            ActivityController<MerchantHomepageActivity> home = Robolectric.buildActivity(MerchantHomepageActivity.class,
                    intent.putExtra("BUNDLE_MERCHANT_ID", "2")).setup();
            // The fragment whose model is checked later; get() throws if no such fragment is
            // attached.
            Fragment profile = home.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof MerchantHomeReviewFragment).findFirst().get();
            // The screen is torn down while its request is still held.
            home.pause().stop().destroy(); // the member goes back at once
            left.countDown();
            // Passes only if the late reply is still taken into the fragment's model after the
            // screen is gone.
            waitUntil(() -> ReflectionHelpers.getField(profile, "model") != null);
        } finally {
            // Puts the original handler back even if the test fails, so the server answers
            // /Home/getMerchant normally afterwards.
            server.on("/Home/getMerchant", profileReply);
        }
    }
}
