/*
 * Tests the orders page for a fresh member whose orders MemberOrders creates in the stub server in
 * given states and names by order number. Each test opens the page and finds rows by order number,
 * where find gives null for an order not shown. It drives tabs, row buttons and EventBus posts,
 * then compares the rows, the screens opened and the stored records read through stored. The
 * rbUnFinish and rbFinish tabs switch between unfinished and all orders. close runs
 * MemberOrders.closeAll after every test.
 */
package com.norberen.jiayuclient.ui.fragment;

import static com.norberen.jiayuclient.MemberOrders.assertOpens;
import static com.norberen.jiayuclient.MemberOrders.find;
import static com.norberen.jiayuclient.MemberOrders.row;
import static com.norberen.jiayuclient.MemberOrders.stored;
import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.MemberOrders;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.ui.activity.AwaitPayOrderDetailActivity;
import com.norberen.jiayuclient.ui.activity.EvaluateActivity;
import com.norberen.jiayuclient.ui.activity.OrderDetailActivity;
import com.norberen.jiayuclient.ui.activity.PayActivity;
import com.norberen.jiayuclient.ui.activity.PaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import de.greenrobot.event.EventBus;

/** The orders page and its two lists, unfinished orders and all orders. */
@Config(qualifiers = "h1200dp") // a tall screen, so that every row of the lists is laid out
public class OrdersFragmentTest extends AppTest {

    /**
     * JUnit runs this after each test, whether it passed or failed.
     */
    @After
    public void close() {
        MemberOrders.closeAll();
    }

    @Test
    public void theOrdersPageSwitchesBetweenUnfinishedAndAllOrdersFromItsTabsAndFromEvents() throws Exception {
        // Each test uses its own phone number, so one test's orders never show in another's lists.
        MemberOrders orders = new MemberOrders("13808000001");
        String toPay = orders.shop();
        // The unfinished list starts on screen: the shop order awaiting payment is listed and the
        // paid one is not.
        String paid = orders.pay(orders.confirmed());
        View page = MemberOrders.ordersPage().getWindow().getDecorView();
        row(page, toPay);
        assertNull(find(page, paid));

        // This string event switches the page to all orders, where the paid order appears.
        EventBus.getDefault().post("GO_TO_FINISHED_ORDER"); // as EvaluateActivity when left
        row(page, paid);
        // The list reloads after the tab click, so its old rows can linger until the wait sees the
        // paid order gone.
        page.findViewById(R.id.rbUnFinish).performClick();
        waitUntil(() -> find(page, paid) == null);
        row(page, toPay);
        orders.pay(toPay);
        // The integer 0 event reloads the unfinished list, which then drops the order just paid.
        EventBus.getDefault().post(0); // as PayActivity after a cash or card payment
        waitUntil(() -> find(page, toPay) == null);
        page.findViewById(R.id.rbFinish).performClick();
        // Both paid orders are now in the all-orders list.
        row(page, toPay);
        row(page, paid);
    }

    @Test
    public void anUnfinishedBookedOrderIsCancelledGoToPayOpensThePayScreenOfItsTypeAndARowItsDetail() throws Exception {
        MemberOrders orders = new MemberOrders("13808000011");
        String shop = orders.shop();
        String confirmed = orders.confirmed();
        String booked = orders.booked();
        View page = MemberOrders.ordersPage().getWindow().getDecorView();

        // Button B on a booked row cancels it; the check goes to the stored record, not only to
        // the list.
        row(page, booked).findViewById(R.id.tvButtonB).performClick();
        waitUntil(() -> find(page, booked) == null);
        assertEquals("2", stored(booked).get("status").getAsString());
        assertEquals("4", stored(booked).get("cancel_reason").getAsString());
        // Button A opens a different pay screen per order type: a shop order goes to
        // PaymentActivity keyed by ORDER_NO, a confirmed one to PayActivity keyed by
        // EVALUATE_DATA.
        row(page, shop).findViewById(R.id.tvButtonA).performClick();
        assertOpens(PaymentActivity.class, "ORDER_NO", shop);
        row(page, confirmed).findViewById(R.id.tvButtonA).performClick();
        assertOpens(PayActivity.class, "EVALUATE_DATA", confirmed);
        // A tap on the row body rather than a button opens the detail screen for an order awaiting
        // payment.
        MemberOrders.tap(row(page, confirmed));
        assertOpens(AwaitPayOrderDetailActivity.class, AwaitPayOrderDetailActivity.ORDER_NO, confirmed);
    }

    @Test
    public void aPaidOrderIsCommentedWithStarsPerSubjectAndTextThenShownCommentedAndDeleted() throws Exception {
        MemberOrders orders = new MemberOrders("13808000031");
        String older = orders.pay(orders.confirmed());
        String noShow = orders.noShow();
        orders.booked();
        String paid = orders.pay(orders.confirmed());
        View page = MemberOrders.ordersPage().getWindow().getDecorView();
        // Paid orders are listed only under the all-orders tab.
        page.findViewById(R.id.rbFinish).performClick();

        row(page, paid).findViewById(R.id.tvButtonA).performClick();
        EvaluateActivity evaluate = MemberOrders.next(EvaluateActivity.class);
        ViewGroup subjects = evaluate.findViewById(R.id.llChild);
        // The rated subjects load asynchronously; this order has two.
        waitUntil(() -> subjects.getChildCount() == 2);
        // Submitting before every subject has stars is refused with a toast and keeps the screen
        // open.
        evaluate.findViewById(R.id.tvRight).performClick();
        assertEquals("请为每项服务评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) subjects.getChildAt(0).findViewById(R.id.rbRate)).setRating(4);
        ((RatingBar) subjects.getChildAt(1).findViewById(R.id.rbRate)).setRating(3);
        ((EditText) evaluate.findViewById(R.id.etFeedBack)).setText("洗得干净");
        evaluate.findViewById(R.id.tvRight).performClick();
        // The screen finishing marks a successful submit.
        waitUntil(evaluate::isFinishing);
        // The server's store is read for this order's comments; index 1 is the second subject,
        // rated 3, so its star reads "3.0" with the shared feedback text.
        List<JsonObject> comments = TestServer.start().store.find("comments",
                c -> c.has("order_no") && paid.equals(c.get("order_no").getAsString()));
        assertEquals("内饰清洗 3.0 洗得干净", comments.get(1).get("name").getAsString() + " "
                + comments.get(1).get("star").getAsString() + " " + comments.get(1).get("content").getAsString());
        // Once commented, the paid row hides its comment button.
        waitUntil(() -> !row(page, paid).findViewById(R.id.tvButtonA).isShown());

        // Button B then deletes; stored(paid) still returns the record, now flagged deleted "1".
        row(page, paid).findViewById(R.id.tvButtonB).performClick();
        waitUntil(() -> find(page, paid) == null);
        assertEquals("1", stored(paid).get("deleted").getAsString());
        // The rows below move up into the rows of other states: the booked order's, the failed order's.
        assertTrue(row(page, noShow).findViewById(R.id.tvLablePrice).isShown());
        View left = row(page, older);
        // The older paid, uncommented order keeps both buttons and hides its status text.
        assertTrue(left.findViewById(R.id.tvButtonA).isShown() && left.findViewById(R.id.tvButtonB).isShown());
        assertFalse(left.findViewById(R.id.tvStatus).isShown());
        // Tapping a paid order opens OrderDetailActivity rather than the awaiting-payment detail.
        MemberOrders.tap(left);
        assertOpens(OrderDetailActivity.class, OrderDetailActivity.ORDER_NO, older);
    }
}
