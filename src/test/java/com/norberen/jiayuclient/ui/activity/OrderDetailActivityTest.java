/*
 * Tests the order screens through MemberOrders, which makes a member's orders in given states and
 * starts screens for them. Each detail test opens a screen through open(), which waits for the
 * merchant name as its sign of being loaded. The tests then check links, payment, evaluation,
 * cancelling, the expired list and the honesty record against what the server stores. close()
 * shuts every screen MemberOrders started after each test.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.MemberOrders.assertOpens;
import static com.norberen.jiayuclient.MemberOrders.find;
import static com.norberen.jiayuclient.MemberOrders.row;
import static com.norberen.jiayuclient.MemberOrders.stored;
import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.MemberOrders;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.controller.UserController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The order screens: both details, the expired orders and the honesty record. */
@Config(qualifiers = "h1200dp")
public class OrderDetailActivityTest extends AppTest {

    @After
    public void close() {
        // Runs after each test, so that no screen started through MemberOrders carries over into
        // the next test.
        MemberOrders.closeAll();
    }

    /** The detail as an order list's row opens it, once loaded. */
    private static <T extends Activity> T open(Class<T> screen, String orderNo) {
        T detail = MemberOrders.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(OrderDetailActivity.ORDER_NO, orderNo));
        // Every order used here is at the merchant named in this check, so its appearing marks the
        // end of loading.
        waitUntil(() -> Screens.texts(detail).contains("西湖车美汇"));
        return detail;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the reason at this place of the title bar's cancel dialog. */
    private static void cancelWith(Activity detail, int reason) {
        // The title bar's right button opens the cancel dialog, and the reason is picked by its
        // list position in the latest dialog.
        detail.findViewById(R.id.tvRight).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(reason);
    }

    @Test
    public void anUnfinishedOrdersDetailLeadsToChatCallNavigationPhotosVoicePayAndACancelWithAReason() throws Exception {
        String orderNo = new MemberOrders("13808000021").booked();
        // The detail is opened only once a user location is stored.
        waitUntil(() -> UserController.getInstance().getUserLoc(RuntimeEnvironment.getApplication()) != null);
        // Every media source reports a 3000 ms duration, which the screen shows as 3''.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AwaitPayOrderDetailActivity detail = open(AwaitPayOrderDetailActivity.class, orderNo);
        assertTrue(Screens.texts(detail).containsAll(Arrays.asList("精致洗车", "30", "内饰清洗", "260", "290元",
                "到店找王师傅", "请尽快", "3''")));

        detail.findViewById(R.id.ll_talk_to_merchant).performClick();
        assertEquals(501, Screens.nextIntent().getIntExtra("BUNDLE_KEY_TARGET_JID", 0));
        detail.findViewById(R.id.ll_call_merchant).performClick();
        assertEquals("tel:13900000001", Screens.nextIntent().getDataString());
        detail.findViewById(R.id.tvNavi).performClick();
        // The navigation intent carries the merchant's latitude, compared within 1e-6.
        assertEquals(30.2851, Screens.nextIntent().getDoubleExtra("end_lat", 0), 1e-6);
        GridView photos = detail.findViewById(R.id.gv);
        waitUntil(() -> photos.getChildCount() == 1);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        assertEquals(ImagePreviewActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
        AnimationDrawable voice = (AnimationDrawable) detail.findViewById(R.id.ivVoice).getBackground();
        // The click is repeated on each poll until the animation runs, because the clip must be
        // fetched first; performClick returns true once a listener has run.
        waitUntil(() -> detail.findViewById(R.id.llVoice).performClick() && voice.isRunning()); // once fetched
        detail.findViewById(R.id.tvSubmit).performClick();
        // For an unfinished order, submit opens the pay screen with the order number.
        assertOpens(PayActivity.class, "EVALUATE_DATA", orderNo);

        cancelWith(detail, 1);
        waitUntil(detail::isFinishing);
        // Here reason position 1 is stored as cancel_reason "2", and status becomes "2".
        assertEquals("2", stored(orderNo).get("status").getAsString());
        assertEquals("2", stored(orderNo).get("cancel_reason").getAsString());
    }

    @Test
    public void anOrderAwaitingPaymentIsNotCancelled() throws Exception {
        // A confirmed order is stored with status "4"; the server refuses to cancel it with a
        // toast, and both the screen and the status stay as they were.
        String orderNo = new MemberOrders("13808000022").confirmed();
        AwaitPayOrderDetailActivity detail = open(AwaitPayOrderDetailActivity.class, orderNo);
        cancelWith(detail, 0);
        waitUntil(() -> "订单状态不允许此操作".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        assertEquals("4", stored(orderNo).get("status").getAsString());
    }

    @Test
    public void aPaidOrdersDetailShowsThePaymentAndOffersToEvaluateItUntilCommented() throws Exception {
        MemberOrders orders = new MemberOrders("13808000041");
        String paid = orders.pay(orders.confirmed());
        String commented = orders.commented();
        OrderDetailActivity detail = open(OrderDetailActivity.class, paid);
        // Four texts are joined: the payment type, then a total of 290.00, with the last price and
        // the paid amount both at 250.00.
        assertEquals("现金支付 290.00 250.00 250.00", text(detail, R.id.tvPayType) + " " + text(detail, R.id.tvTotalPrice)
                + " " + text(detail, R.id.tvLastPrice) + " " + text(detail, R.id.tvPayPrice));
        detail.findViewById(R.id.tvSubmit).performClick();
        assertOpens(EvaluateActivity.class, EvaluateActivity.EVALUATE_DATA, paid);
        // The detail closes itself as the evaluation screen opens.
        assertTrue(detail.isFinishing());

        // Once an order is commented, its submit button is no longer shown.
        assertFalse(open(OrderDetailActivity.class, commented).findViewById(R.id.tvSubmit).isShown());
    }

    @Test
    public void theOrdersPagesTitleBarListsTheOrdersClosedBecauseTheMemberDidNotCome() throws Exception {
        MemberOrders orders = new MemberOrders("13808000051");
        String noShow = orders.noShow();
        String cancelled = orders.cancelled();
        MemberOrders.ordersPage().findViewById(R.id.tvRight).performClick();

        View expired = MemberOrders.next(ExpiredOrderActivity.class).getWindow().getDecorView();
        // The no-show order is listed as cancelled, while the order the member cancelled is
        // absent, so the list holds only orders the member failed to attend.
        assertEquals("已取消", ((TextView) row(expired, noShow).findViewById(R.id.tvStatus)).getText().toString());
        assertNull(find(expired, cancelled));
    }

    @Test
    public void theHonestyRecordCountsCompletedAndFailedOrdersAndListsThemPageByPageWithDelete() throws Exception {
        MemberOrders orders = new MemberOrders("13808000061");
        String paid = orders.pay(orders.confirmed());
        String noShow = orders.noShow();
        // No intent extras: the record is the member's own.
        IntegrityRecordActivity record = MemberOrders.start(IntegrityRecordActivity.class, null);
        View screen = record.getWindow().getDecorView();
        // One completed and one failed order make 1 of 2, shown as 50%.
        waitUntil(() -> Screens.texts(record).contains("您已完成1单，违约1单，诚信度50%"));
        assertEquals("1", text(record, R.id.tv_integrity_count));
        row(screen, noShow);

        View list = record.findViewById(R.id.rlv); // pulled up for the next page, which is empty
        // Down at 600, a small 20-pixel move, a long move up to 100, then up: a pull-up that asks
        // for the next page.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 580},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 50, step[1], 0));
        }
        waitUntil(() -> !Screens.texts(record).contains("正在加载…"));
        // The paid order appears exactly once, so the empty next page added no duplicate.
        assertEquals(1, Collections.frequency(Screens.texts(record), paid));

        row(screen, paid).findViewById(R.id.tvButtonB).performClick();
        waitUntil(() -> find(screen, paid) == null);
        // Deleting marks the stored order with deleted "1" instead of removing its row.
        assertEquals("1", stored(paid).get("deleted").getAsString());
    }
}
