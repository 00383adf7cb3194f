package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static com.norberen.jiayuclient.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.Shop;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.GoodsController;
import com.norberen.jiayuclient.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Test
    public void weChatLeavesTheOrderUnpaidAndCashPaysIt() throws Exception {
        StubServer server = TestServer.start();
        String session = TestServer.login("13806000005").member_session_id;
        GoodsController.getInstance().createdOrder(session, "111");
        JsonObject order = server.store.first("orders", "member_id", server.store.memberByToken(session).get("id").getAsString());
        order.addProperty("type", "1"); // a service order, as a chosen quote makes it, awaiting payment
        HomePageActivity home = Shop.home();
        home.findViewById(R.id.rbOrder).performClick();
        waitUntil(() -> text(home, "去支付") != null);
        text(home, "去支付").performClick();
        PayActivity pay = Screens.next(PayActivity.class);

        // WeChat with the offered coupon unticked: the full price is asked, and never paid
        waitUntil(() -> Screens.texts(pay).contains("¥5代金券"));
        assertTrue(Screens.texts(pay).containsAll(java.util.Arrays.asList("上城汽车服务中心", "更换机油", "275.00元")));
        pay.findViewById(R.id.chChit).performClick();
        assertTrue(Screens.texts(pay).contains("280.00元"));
        pay.findViewById(R.id.chConfirm).performClick();
        pay.findViewById(R.id.tvConfirm).performClick();
        Screens.next(WXPayEntryActivity.class);
        waitUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(28000, server.store.first("wx_prepays", "order_no", order.get("order_no").getAsString()).get("total_fee").getAsInt());
        assertEquals("4", order.get("status").getAsString());

        pay.findViewById(R.id.checkCash).performClick();
        pay.findViewById(R.id.tvConfirm).performClick();
        waitUntil(pay::isFinishing);
        assertEquals("1", order.get("status").getAsString());
        assertEquals("2", order.get("pay_type").getAsString());
    }
}
