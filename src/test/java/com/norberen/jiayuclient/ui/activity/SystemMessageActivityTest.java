/*
 * Feeds two push messages through the shared push helper, then checks that the home page draws its
 * badges, that the system message list shows the messages newest first, that visiting the list
 * clears the home badges, and that each row opens its own screen. badged draws a view onto an
 * offscreen canvas and asks Robolectric's legacy canvas shadow whether any circle was painted. row
 * idles the main looper before reading children, so the list is laid out.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.core.PushBroadcastReceiverTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

public class SystemMessageActivityTest extends AppTest {

    /** Whether the view draws its badge. */
    private static boolean badged(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Any circle painted counts, so a view that draws another circle would also read as
        // badged.
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getCirclePaintHistoryCount() > 0;
    }

    /** The list's row at this position, below its header, once laid out. */
    private static View row(SystemMessageActivity messages, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.rlv)).getRefreshableView();
        // Header views come first among the children, so their count is added to the position.
        return list.getChildAt(list.getHeaderViewsCount() + position);
    }

    @Test
    public void theStoredPushMessagesShowNewestFirstClearTheDrawersBadgeAndOpenTheirScreens() throws Exception {
        TestServer.login("13811000020");
        push("{\"type\":6,\"order_no\":\"P200\",\"is_shop\":0}");
        push("{\"type\":8}");
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = controller.get();
        assertTrue(badged(home.findViewById(R.id.ivLeft)) && badged(home.findViewById(R.id.rbHome)));

        home.findViewById(R.id.llSystemMsg).performClick();
        SystemMessageActivity messages = Screens.next(SystemMessageActivity.class);
        // The later push, type 8, is row 0 and the earlier type 6 is row 1.
        assertEquals("您已违约", ((TextView) row(messages, 0).findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("您的订单有变化", ((TextView) row(messages, 1).findViewById(R.id.tvUserName)).getText().toString());
        // Pausing and resuming the home page makes it redraw its badges after the list was seen.
        controller.pause().resume();
        assertFalse(badged(home.findViewById(R.id.ivLeft)) || badged(home.findViewById(R.id.rbHome)));

        row(messages, 1).performClick();
        Intent pay = Screens.nextIntent();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The type 6 message passes its order number to the pay screen.
        assertEquals("P200", pay.getStringExtra("EVALUATE_DATA"));
        row(messages, 0).performClick();
        // The type 8 message opens the home page on its second page, index 1.
        assertEquals(1, ((ViewPager) Screens.next(HomePageActivity.class).findViewById(R.id.vpContent)).getCurrentItem());
    }
}
