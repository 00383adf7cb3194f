package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static com.norberen.jiayuclient.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.Shop;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.CartController;
import com.norberen.jiayuclient.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    @Test
    public void theCheckedItemsBecomeAnOrderThatWeChatLeavesUnpaidWithItsCouponReleased() throws Exception {
        StubServer server = TestServer.start();
        TestServer.login("13806000004");
        HomePageActivity home = Shop.home();
        Shop.add(home, "1", "西湖车美汇", "102", "打蜡抛光", 180);
        Shop.add(home, "1", "西湖车美汇", "103", "内饰清洗", 260);
        home.findViewById(R.id.rbShopCart).performClick();
        waitUntil(() -> text(home, "内饰清洗") != null);
        View merchant = Shop.row(home.findViewById(R.id.listView), "西湖车美汇");
        merchant.findViewById(R.id.chkSelection).performClick();
        merchant.findViewById(R.id.tvPay).performClick();
        PaymentActivity pay = Screens.next(PaymentActivity.class);

        // the order, with the best coupon for it: 30 yuan off at this merchant
        waitUntil(() -> Screens.texts(pay).contains("¥30代金券"));
        assertTrue(Screens.texts(pay).containsAll(Arrays.asList("西湖车美汇", "打蜡抛光", "¥180.00元", "内饰清洗", "410.00元")));
        String memberId = server.store.first("members", "mobile", "13806000004").get("id").getAsString();
        JsonObject order = server.store.first("orders", "member_id", memberId);
        assertEquals("0", order.get("type").getAsString());
        assertEquals(440, order.get("real_price").getAsInt());
        assertTrue(CartController.getInstance().getCartItems(pay).isEmpty());

        View confirm = pay.findViewById(R.id.tvConfirm);
        assertFalse(confirm.isEnabled());
        pay.findViewById(R.id.chConfirm).performClick();
        confirm.performClick();
        Screens.next(WXPayEntryActivity.class);
        waitUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()) && order.get("coupon_id").getAsString().equals("0"));
        JsonObject prepay = server.store.first("wx_prepays", "order_no", order.get("order_no").getAsString());
        assertEquals(41000, prepay.get("total_fee").getAsInt());
        assertEquals("4", order.get("status").getAsString());
        assertTrue(server.store.find("coupons", c -> c.get("member_id").getAsString().equals(memberId)
                && !c.get("order_no").getAsString().isEmpty()).isEmpty());
    }
}
