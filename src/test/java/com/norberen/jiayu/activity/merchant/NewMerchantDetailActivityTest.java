/*
 * Checks merchant 1's two detail pages. Both are opened with only the "mId" extra. Before each
 * test, the setup takes off the table the comment rows that carry an id and belong to merchant 1,
 * and afterwards it adds them back, so page counts start from the seeded comments alone. The first
 * test adds five more comments to get three pages. It checks details, services, paging, the photo
 * preview, the dialler and the collect toggle, counting favourites rows in the store. The second
 * test opens the older page and switches its frame to the comments tab.
 */
package com.norberen.jiayu.activity.merchant;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayu.activity.data_model.MerDetailComment;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The other version's merchant pages, started as the merchant list and the map start them (mId). */
public class NewMerchantDetailActivityTest extends AppTest {
    /**
     * JUnit builds a new test instance for each test method, so this list holds only the rows set
     * aside for the current test.
     */
    private final List<JsonObject> othersComments = new ArrayList<>();

    /** Comments that other tests wrote on merchant 1 are set aside: these count the seed's two. */
    @Before
    public void seedCommentsOnly() {
        othersComments.addAll(server.store.find("comments", c -> c.has("id") && c.get("merchant_id").getAsString().equals("1")));
        server.store.table("comments").removeAll(othersComments);
    }

    @After
    public void restoreComments() {
        // addAll appends, so the restored rows end up after any seeded ones rather than in their
        // old positions.
        server.store.table("comments").addAll(othersComments);
    }

    private static <T extends Activity> T open(Class<T> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("mId", "1");
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int favourites(UserModel member) {
        // Counts favourites rows whose member_id equals this member's id; it is read after each
        // tap of the collect button.
        return server.store.find("favourites", f -> f.get("member_id").getAsString().equals(member.id)).size();
    }

    @Test
    public void theMerchantsDetailsServicesPhotosAndPagedCommentsShowAndItIsCollectedPerMember() throws Exception {
        List<JsonObject> older = new ArrayList<>(); // 2 + 5 comments: pages of 3, 3 and 1
        for (int i = 0; i < 5; i++) {
            // The day digit is 9 - i, so the five rows get days 9 down to 5, each earlier than the
            // one before.
            older.add(server.store.insert("comments", JsonParser.parseString("{merchant_id: '1', nick_name: '老顾客', "
                    + "content: '不错', star: '3.0', addtime: '2023-01-0" + (9 - i) + "', pics: []}").getAsJsonObject()));
        }
        try {
            UserModel member = TestServer.login("13813000003");
            NewMerchantDetailActivity page = open(NewMerchantDetailActivity.class);
            // The page fills its adapter and its service text from separate asynchronous replies,
            // so the wait needs both before any assertion.
            waitUntil(() -> page.adapter != null && !text(page, R.id.tv_Merserver_item).isEmpty());
            assertEquals("洗车、美容、贴膜一站服务。", text(page, R.id.tv_Mer_introduce));
            assertEquals("精致洗车、打蜡抛光、内饰清洗、汽车贴膜", text(page, R.id.tv_Merserver_item));
            // Index 1 is the second comment of the first page of three.
            assertEquals("洗得很干净。", page.commentList.get(1).getDesc()); // newest first
            View more = page.findViewById(R.id.rl_MerDetail_foot);
            // Each tap of the footer's refresh button loads the next page of three: the list goes
            // from 3 to 6, then to 7.
            page.findViewById(R.id.ib_foot_refresh).performClick();
            waitUntil(() -> page.commentList.size() == 6);
            assertEquals(View.VISIBLE, more.getVisibility()); // a seventh is still to come
            page.findViewById(R.id.ib_foot_refresh).performClick();
            waitUntil(() -> page.commentList.size() == 7);
            // With all 7 shown, the footer is hidden.
            assertEquals(View.GONE, more.getVisibility());

            // The photo row's second cell opens the preview at index 1, and the photo list it
            // passes holds full URLs built from the server's address.
            page.findViewById(R.id.tl_Mer_imgList).findViewById(R.id.tv_Row_two).performClick();
            Intent preview = Screens.nextIntent();
            assertEquals(1, preview.getIntExtra(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, -1));
            List<?> photos = (List<?>) preview.getSerializableExtra(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES);
            assertEquals(server.url() + "/img/shop_b.png", ((SimplePhotoModel) photos.get(1)).path);
            page.findViewById(R.id.bt_MDetail_MPhone).performClick();
            assertEquals("tel:13900000001", Screens.nextIntent().getDataString());

            // The collect button toggles: the first tap adds one favourites row, and the second
            // removes it again, each confirmed by its toast.
            page.findViewById(R.id.bt_MInfo_collect).performClick();
            waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, favourites(member));
            page.findViewById(R.id.bt_MInfo_collect).performClick();
            waitUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, favourites(member));
        } finally {
            // Only the five inserted comments are removed here; the rows set aside in setup are
            // put back by the @After method.
            server.store.table("comments").removeAll(older);
        }
    }

    /** The older page: no caller, so started as its sibling is. */
    @Test
    public void theOlderPageShowsTheMerchantsInfoAndCommentsOnTheirTabs() throws Exception {
        TestServer.login("13813000004");
        // The older page is opened with the same "mId" extra. Its info tab appears as the frame's
        // single child view, and Screens.texts collects every text on the page.
        MerchantDetailActivity page = open(MerchantDetailActivity.class);
        ViewGroup frame = (ViewGroup) page.findViewById(R.id.fl_MerDetail);
        waitUntil(() -> frame.getChildCount() == 1);
        assertTrue(Screens.texts(page).containsAll(Arrays.asList("共有2条评价", "08:00-20:00", "洗车、美容、贴膜一站服务。")));
        page.findViewById(R.id.bt_MerDetail_comment).performClick();
        // After the comments tab is pressed, the frame's only child is expected to be the comment
        // ListView, with the seed's two rows.
        ListView comments = (ListView) frame.getChildAt(0);
        assertEquals(2, comments.getCount());
        assertEquals(server.url() + "/img/shop_b.png", ((MerDetailComment) comments.getItemAtPosition(1)).getPics());
    }
}
