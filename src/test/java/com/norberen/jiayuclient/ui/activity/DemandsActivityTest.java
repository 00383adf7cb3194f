/*
 * Drives the drawer's demand list end to end against the test server. A member releases eleven
 * demands and cancels the first ten, and a merchant quotes on the last one. The list then shows
 * that demand first with no status badge, loads a second page when pulled up, and opens a detail
 * screen that plays the voice note, previews the photo and cancels the demand. The media player
 * shadow's info provider records which cached voice file the player was given, so its bytes can be
 * compared with the ones that were released.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.DemandsController;
import com.norberen.jiayuclient.controller.VoiceController;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class DemandsActivityTest extends AppTest {

    /** The status badge of the list's first demand: its drawable, or 0 when hidden. */
    private static int badge(ListView list) {
        // Position 0 is the pull header, so adapter position 1 sits at child index 1 minus the
        // first visible position. This holds only while position 1 is on screen. The drawable is
        // identified by the resource id it was created from.
        ImageView status = list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.iv_demand_status);
        return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void theDrawerListsMyDemandsTenAPageAndARowsDetailPlaysItsVoiceShowsItsPhotoAndCancelsIt() throws Exception {
        UserModel user = TestServer.login("13807000201");
        // Ten cancelled demands plus the live one give eleven rows, one more than the ten that
        // fill a page, so the second page has exactly one row to load.
        for (int i = 0; i < 10; i++) {
            DemandsController.getInstance().cancelDemand(user.member_session_id, Demands.release(user).get("id").getAsString());
        }
        JsonObject demand = Demands.release(user);
        // The merchant quotes prices 50 and 100 and times 30 and 60 for the two subjects, so the
        // row's total reads one quoting merchant.
        Demands.quote("13900000003", demand, "50,100", "30,60", "");
        File[] played = new File[1];
        // The provider runs when the player is given a data source. It scans the voice cache
        // directory for the file whose data source matches, remembers that file, and reports 3000
        // ms, matching the 3 s note.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (File f : new File(VoiceController.getVoiceMessageCacheDir()).listFiles()) {
                if (DataSource.toDataSource(f.getAbsolutePath()).equals(source)) {
                    played[0] = f;
                }
            }
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.llRecords).performClick();
        DemandsActivity demands = Screens.next(DemandsActivity.class);
        PullToRefreshListView rlv = demands.findViewById(R.id.rlv);
        ListView list = rlv.getRefreshableView();
        // 12 is the header, ten rows and the footer. The child count check makes the test wait for
        // the rows to be laid out, not just counted by the adapter.
        waitUntil(() -> list.getCount() == 12 && list.getChildCount() > 2); // with the pull header and footer
        assertEquals(Arrays.asList("服务项目：精致洗车、更换机油", "26-12-20 10:30", "合计：1家商家报价"), Screens.texts(demands).subList(1, 4));
        assertEquals(0, badge(list));
        // Selecting position 10 brings the footer at 11 into view, so the drag below starts from
        // the list's end.
        list.setSelection(10);
        waitUntil(() -> list.getLastVisiblePosition() == 11);
        // The finger goes down at y 400, moves to 380 and then 100, and lifts: a 300 px upward
        // pull. This loads page two, giving 13 (eleven rows plus header and footer).
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 380}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            rlv.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 50, move[1], 0));
        }
        waitUntil(() -> list.getCount() == 13);

        list.setSelection(1);
        waitUntil(() -> list.getFirstVisiblePosition() <= 1);
        // Position 1 is the first row, the quoted demand, since 0 is the header.
        list.performItemClick(null, 1, 0);
        DemandDetailActivity detail = Screens.next(DemandDetailActivity.class);
        waitUntil(() -> Screens.texts(detail).containsAll(Arrays.asList("朗逸 2016款 1.6L 自动舒适版", "更换机油", "3''点击播放", "左前门有划痕")));
        // The click is repeated inside the wait because playing only happens once the voice file
        // has been fetched. The provider sets played[0] when it does.
        waitUntil(() -> {
            detail.findViewById(R.id.llVoiceSecond).performClick(); // once the voice note is fetched
            return played[0] != null;
        });
        // The cached file must hold exactly the bytes that release Base64-encoded and sent.
        assertArrayEquals(Demands.VOICE, Files.readAllBytes(played[0].toPath()));
        GridView photos = detail.findViewById(R.id.gv);
        waitUntil(() -> photos.getChildCount() == 1);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        ImagePreviewActivity preview = Screens.next(ImagePreviewActivity.class);
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.vp)).getAdapter().getCount());
        List<?> shown = (List<?>) preview.getIntent().getSerializableExtra(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES);
        String url = ((SimplePhotoModel) shown.get(0)).path;
        // The path must be a server image URL: a numeric prefix, then the uploaded file's name.
        assertTrue(url, url.matches("http://.*/img/\\d+_scratch.png")); // served by the server

        detail.findViewById(R.id.tvRight).performClick();
        waitUntil(detail::isFinishing);
        // Status 2 is what the store holds after the detail screen's cancel.
        assertEquals("2", TestServer.start().store.first("demands", "id", demand.get("id").getAsString()).get("demand_status").getAsString());
        waitUntil(() -> list.getCount() == 12 && badge(list) == R.drawable.ic_demand_canceled); // page 1 again
    }
}
