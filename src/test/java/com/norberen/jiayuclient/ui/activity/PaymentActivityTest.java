/*
 * Tests the pay screens against the shared test server. A shop order is built from the cart with
 * its best coupon; WeChat is cancelled, the prepay is checked in fen and the coupon is released. A
 * service order is tried with its coupon unticked and then paid in cash. The member's coupons are
 * listed and one is picked for an order, and a merchant confirms a final price. order() finds a
 * member's order by session, payByWeChat() runs the cancelled WeChat flow, and prepaidFen() reads
 * the prepay amount.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.texts;
import static com.norberen.jiayuclient.Screens.waitUntil;
import static com.norberen.jiayuclient.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.Shop;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.CartController;
import com.norberen.jiayuclient.controller.GoodsController;
import com.norberen.jiayuclient.persistence.OrderDetail;
import com.norberen.jiayuclient.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The pay screens (shop order, service order), coupons and the final price. */
public class PaymentActivityTest extends AppTest {

    private static JsonObject order(String session) {
        // Takes the first order of the member behind the session; each test logs in with its own
        // number, so this is the order that test made.
        return server.store.first("orders", "member_id", server.store.memberByToken(session).get("id").getAsString());
    }

    /** Agrees, confirms, and lets WeChat answer (it never pays here). */
    private static void payByWeChat(Activity pay) {
        // The confirm button is enabled only once the agreement box is ticked.
        pay.findViewById(R.id.chConfirm).performClick();
        assertTrue(pay.findViewById(R.id.tvConfirm).isEnabled());
        pay.findViewById(R.id.tvConfirm).performClick();
        Screens.next(WXPayEntryActivity.class);
        // The cancelled toast is awaited only after the WeChat entry screen has opened.
        waitUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int prepaidFen(JsonObject order) {
        // total_fee is stored in fen, so 410.00 yuan reads as 41000.
        return server.store.first("wx_prepays", "order_no", order.get("order_no").getAsString()).get("total_fee").getAsInt();
    }

    @Test
    public void theCheckedItemsBecomeAnOrderThatWeChatLeavesUnpaidWithItsCouponReleased() throws Exception {
        String session = TestServer.login("13806000004").member_session_id;
        Context app = RuntimeEnvironment.getApplication();
        // Two items at 180 and 260 make 440; with the 30-yuan coupon the order comes to 410.
        Shop.add(app, "1", "西湖车美汇", "102", "打蜡抛光", 180);
        Shop.add(app, "1", "西湖车美汇", "103", "内饰清洗", 260);
        // as the cart's "pay" opens it, with the merchant's checked items
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, new Intent(app, PaymentActivity.class)
                .putExtra("CartItemModel", CartController.getInstance().getCartItems(app).get(0))).setup().get();

        // the order, with the best coupon it can take: 30 yuan off at this merchant
        waitUntil(() -> texts(pay).contains("¥30代金券"));
        assertTrue(texts(pay).containsAll(Arrays.asList("西湖车美汇", "打蜡抛光", "¥180.00元", "内饰清洗", "410.00元")));
        assertFalse(texts(pay).contains("现金支付")); // WeChat only, for a shop order
        // The order already exists once the screen loads: type "0" marks a shop order, and the
        // cart is emptied.
        JsonObject order = order(session);
        assertEquals("0", order.get("type").getAsString());
        assertTrue(CartController.getInstance().getCartItems(pay).isEmpty());

        assertFalse(pay.findViewById(R.id.tvConfirm).isEnabled());
        payByWeChat(pay);
        // 41000 fen is 410.00 yuan, 440 less 30, so the coupon was counted in the prepay.
        assertEquals(41000, prepaidFen(order));
        // After the cancel, the coupon is released: coupon_id goes back to "0" and no coupon
        // refers to this order.
        waitUntil(() -> order.get("coupon_id").getAsString().equals("0"));
        assertTrue(server.store.find("coupons", c -> c.get("order_no").equals(order.get("order_no"))).isEmpty());
        // Status "4" stays, so the order still awaits payment.
        assertEquals("4", order.get("status").getAsString());
    }

    @Test
    public void aServiceOrderLeftUnpaidByWeChatIsPaidInCash() throws Exception {
        String session = TestServer.login("13806000005").member_session_id;
        GoodsController.getInstance().createdOrder(session, "111");
        JsonObject order = order(session);
        order.addProperty("type", "1"); // a service order, as a chosen quote makes it, awaiting payment
        HomePageActivity home = Shop.home();
        home.findViewById(R.id.rbOrder).performClick();
        // text() returns null until the pay button appears on the orders tab.
        waitUntil(() -> text(home, "去支付") != null);
        text(home, "去支付").performClick();
        PayActivity pay = Screens.next(PayActivity.class);

        // WeChat with the offered coupon unticked asks for the full price
        waitUntil(() -> texts(pay).contains("¥5代金券"));
        assertTrue(texts(pay).containsAll(Arrays.asList("上城汽车服务中心", "更换机油", "275.00元")));
        // Unticking the 5-yuan coupon raises 275.00 to the full 280.00.
        pay.findViewById(R.id.chChit).performClick();
        assertTrue(texts(pay).contains("280.00元"));
        payByWeChat(pay);
        // 28000 fen is 280.00 yuan, the full price without the coupon.
        assertEquals(28000, prepaidFen(order));
        assertEquals("4", order.get("status").getAsString());

        // Cash then pays the same order: status "1", pay_type "2".
        pay.findViewById(R.id.checkCash).performClick();
        pay.findViewById(R.id.tvConfirm).performClick();
        waitUntil(pay::isFinishing);
        assertEquals("1", order.get("status").getAsString());
        assertEquals("2", order.get("pay_type").getAsString());
    }

    @Test
    public void myCouponsFromTheDrawerAndOnePickedForAnOrder() throws Exception {
        String session = TestServer.login("13806000006").member_session_id;
        HomePageActivity home = Shop.home();
        home.findViewById(R.id.llRedeem).performClick();
        CouponsActivity mine = Screens.next(CouponsActivity.class);
        waitUntil(() -> texts(mine).contains("适用西湖车美汇门店"));
        assertTrue(texts(mine).containsAll(Arrays.asList("30元", "满200元可用", "适用美容服务", "2020-01-01至2020-12-31")));

        // A second order for items 102 and 103 (180 and 260), opened by its order number.
        GoodsController.getInstance().createdOrder(session, "102,103");
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, new Intent(home, PaymentActivity.class)
                .putExtra("ORDER_NO", order(session).get("order_no").getAsString())).setup().get();
        waitUntil(() -> texts(pay).contains("¥30代金券"));
        pay.findViewById(R.id.rl_chit).performClick();
        CouponsActivity pick = Screens.next(CouponsActivity.class);
        ListView list = (ListView) pick.findViewById(android.R.id.list);
        // Five list items: the header, the order's three coupons and the footer.
        waitUntil(() -> list.getCount() == 5); // the order's three coupons, between header and footer
        // pulling up asks again for the order's coupons, which come unpaged
        list.setSelection(3);
        waitUntil(() -> list.getLastVisiblePosition() == 4);
        View rlv = pick.findViewById(R.id.rlv);
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 280}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}}) {
            rlv.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
        }
        // Waits for the loading text to appear and then to go, so a reload really ran before the
        // count is checked.
        waitUntil(() -> texts(pick).contains("正在加载…"));
        waitUntil(() -> !texts(pick).contains("正在加载…"));
        // Still five, so the reload replaced the coupons instead of appending them.
        assertEquals(5, list.getCount());

        // Position 2 is the second coupon after the header.
        list.performItemClick(null, 2, 2);
        assertTrue(pick.isFinishing());
        // The picker's result is handed to the pay screen by hand.
        shadowOf(pay).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The 10-yuan coupon brings 440 down to 430.00.
        assertTrue(texts(pay).containsAll(Arrays.asList("¥10代金券", "430.00元")));
    }

    @Test
    public void theMerchantConfirmsTheFinalPriceAndTheOrderAwaitsPayment() throws Exception {
        // a merchant whose own account is this phone number, with a booked order
        JsonObject shop = server.store.first("merchants", "id", "6").deepCopy();
        shop.addProperty("tel", "13806000007");
        server.store.insert("merchants", shop);
        // status '0' is a booked order and type '1' a service order.
        JsonObject order = JsonParser.parseString("{order_no: 'T13806000007', status: '0', type: '1', total_price: 300,"
                + " real_price: 300, list: [{id: '10', name: '更换机油', price: '300', time: '45'}]}").getAsJsonObject();
        order.add("merchant_id", shop.get("id"));
        server.store.insert("orders", order);
        TestServer.login("13806000007");

        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, new Intent()
                .putExtra("OrderDetail", OrderDetail.fromJsonModel(order.toString()))).setup().get();
        EditText price = (EditText) confirm.findViewById(R.id.etPrice);
        // real_price 300 shows as "300.0".
        assertEquals("300.0", price.getText().toString());
        assertTrue(texts(confirm).contains("更换机油"));
        // A price of zero is refused with a toast, and the screen stays open.
        price.setText("0");
        confirm.findViewById(R.id.tvSubmit).performClick();
        assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast());
        price.setText("260");
        confirm.findViewById(R.id.tvSubmit).performClick();
        waitUntil(confirm::isFinishing);
        assertEquals("订单已确认", ShadowToast.getTextOfLatestToast());
        // Confirming moves the order to status "4", awaiting payment, with real_price set to the
        // entered 260.
        assertEquals("4", order.get("status").getAsString());
        assertEquals(260, order.get("real_price").getAsInt());
        server.store.table("merchants").remove(shop); // out of the lists other tests see
    }
}
