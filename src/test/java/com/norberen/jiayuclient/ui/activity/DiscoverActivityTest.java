/*
 * Tests the discover screens: paging of the nearby and followed feeds, a post's detail with its
 * comments and replies, and publishing a post. pull imitates a user's drag on a
 * PullToRefreshListView. It selects the first or last row, scrolls a full height past it, then
 * dispatches a down, move, move, up gesture. rows and first read the adapter directly, discounting
 * the header at position 0 and the footer, so they do not depend on which rows are on screen.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.Social;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stubserver.StubServer;

public class DiscoverActivityTest extends AppTest {

    private static int rows(PullToRefreshListView list) {
        // A full page of 20 posts gives a count of 22.
        return list.getRefreshableView().getCount() - 2; // less the header and the footer
    }

    /** The text of the feed's first post. */
    private static String first(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // The view for adapter position 1 is built fresh with getView, so this works even when
        // that row is scrolled away.
        return ((TextView) view.getAdapter().getView(1, null, view).findViewById(R.id.tvContent)).getText().toString();
    }

    /** Scrolls to the end (or the start) of the list and pulls it up (or down) far enough to load. */
    static void pull(PullToRefreshListView list, boolean up) {
        ListView view = list.getRefreshableView();
        // For a pull up, count minus 2 is the last row. For a pull down, 1 is the first row.
        view.setSelection(up ? view.getCount() - 2 : 1); // the rows, as the header and the footer can't be selected
        // Idling the main looper 100 ms lets the selection lay out before the scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.scrollListBy(up ? view.getHeight() : -view.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // For a pull down each y is mirrored as 410 minus y, so the same gesture runs 10, 50, 400,
        // 400: a 390 px drag downward instead of upward.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 360}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}};
        for (int[] move : moves) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 50, up ? move[1] : 410 - move[1], 0));
        }
    }

    @Test
    public void theNearbyFeedIsPagedAndTheFollowedFeedHoldsTheFollowedMembersPosts() throws Exception {
        StubServer server = TestServer.start();
        String other = TestServer.login("13810000101").jid;
        // 21 posts, one more than the page of 20. The followed feed therefore has a full first
        // page and exactly one row on its second.
        for (int i = 0; i < 21; i++) { // older than all other posts
            server.store.insert("posts", JsonParser.parseString("{system_user_id:'" + other + "', content:'旧帖" + i
                    + "', longitude:'120.16', latitude:'30.28', addtime:'2016-01-01 08:00', pics:[]}").getAsJsonObject());
        }
        UserModel me = TestServer.login("13810000102");
        // Following the other member puts their 21 posts into this member's followed feed.
        UserController.getInstance().attention(me.member_session_id, other);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.tvDiscover).performClick();
        DiscoverActivity discover = Screens.next(DiscoverActivity.class);
        PullToRefreshListView all = discover.findViewById(R.id.rlvAll);
        PullToRefreshListView followed = discover.findViewById(R.id.rlvSubscribed);
        waitUntil(() -> rows(all) == 20 && rows(followed) == 20);
        // The last inserted of the equally dated posts is expected at the top of the followed
        // feed.
        assertEquals("旧帖20", first(followed));
        // The nearby feed's top post is kept, to check later that a refresh brings back the first
        // page.
        String newest = first(all);

        pull(all, true);
        int posts = server.store.table("posts").size();
        // One pull up adds page two, capped by the posts in the store. For example, 50 posts show
        // 40 and 30 posts show all 30.
        waitUntil(() -> rows(all) == Math.min(posts, 40));

        // Pulling the followed feed up twice leaves the nearby feed's refresh at its first page.
        ((RadioGroup) discover.findViewById(R.id.rbType)).getChildAt(1).performClick();
        pull(followed, true);
        // Page two of the followed feed holds just the one remaining post.
        waitUntil(() -> rows(followed) == 21);
        pull(followed, true); // asks for the partial page again, whose row is not added twice
        ((RadioGroup) discover.findViewById(R.id.rbType)).getChildAt(0).performClick();
        // A pull down refreshes the nearby feed back to page one.
        pull(all, false);
        waitUntil(() -> rows(all) == 20); // the followed feed's request, sent first, has answered too
        assertEquals(newest, first(all));
        // The repeated pull up left the followed feed's single extra row in place, not duplicated.
        assertEquals(21, rows(followed));
    }

    @Test
    public void aPostsDetailShowsItsPhotosAndCommentsAndTakesRepliesToThePostAndToACommenter() throws Exception {
        TestServer.login("13810000111");
        // DATA_ID selects the post with id 1 from the test server's data.
        DiscoverDetailActivity detail = Robolectric.buildActivity(DiscoverDetailActivity.class,
                new Intent().putExtra(DiscoverDetailActivity.DATA_ID, "1")).setup().get();
        LinearLayout comments = detail.findViewById(R.id.ll_comment_content);
        waitUntil(() -> comments.getChildCount() >= 2);
        // The comment count is recorded so that the two replies can be found appended after it.
        int before = comments.getChildCount();
        assertEquals(1, ((GridView) detail.findViewById(R.id.ugvPhotos)).getAdapter().getCount());
        TextView firstComment = comments.getChildAt(0).findViewById(R.id.tv_comment_content);
        // A comment reads commenter, 评论, the person addressed, then the text after the full-width
        // colon.
        assertEquals("小雨评论阿杰：是哪家店？", firstComment.getText().toString());

        EditText reply = detail.findViewById(R.id.et_comment);
        reply.setText("我也想去");
        // With no reply target chosen, the comment addresses the post's author.
        detail.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> comments.getChildCount() == before + 1);
        ((Spanned) firstComment.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(firstComment);
        assertEquals("评论小雨", reply.getHint().toString());
        reply.setText("谢谢");
        detail.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> comments.getChildCount() == before + 2);

        // This member has no nickname, so its phone number appears as the commenter.
        assertEquals("13810000111评论阿杰：我也想去",
                ((TextView) comments.getChildAt(before).findViewById(R.id.tv_comment_content)).getText().toString());
        assertEquals("13810000111评论小雨：谢谢",
                ((TextView) comments.getChildAt(before + 1).findViewById(R.id.tv_comment_content)).getText().toString());
    }

    @Test
    public void aPostWithTextPhotoAndPlaceIsPublishedAndLeadsTheFeed() throws Exception {
        StubServer server = TestServer.start();
        String me = TestServer.login("13810000121").jid;
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        // The title bar's right button is found by its view tag, not an id.
        discover.getWindow().getDecorView().findViewWithTag("Right").performClick();
        PublishNewEventActivity publish = Screens.next(PublishNewEventActivity.class);
        ((EditText) publish.findViewById(R.id.etContent)).setText("新车到手");
        GridView photos = publish.findViewById(R.id.gv);
        // Clicking the grid's first cell starts a photo pick, which Social.pickPhoto completes for
        // the screen.
        photos.getAdapter().getView(0, null, photos).performClick();
        Social.pickPhoto(publish);
        publish.findViewById(R.id.tvRight).performClick();

        // The screen finishes after the post is published.
        waitUntil(publish::isFinishing);
        JsonObject post = server.store.first("posts", "system_user_id", me);
        // Text, coordinates and photo count are joined into one string so that a single assert
        // shows every field.
        assertEquals("新车到手 120.1551 30.2741 1", post.get("content").getAsString() + " " + post.get("longitude").getAsString()
                + " " + post.get("latitude").getAsString() + " " + post.getAsJsonArray("pics").size());
        // The new post must lead the nearby feed once it reloads.
        waitUntil(() -> first(discover.findViewById(R.id.rlvAll)).equals("新车到手"));
    }
}
