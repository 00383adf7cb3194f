/*
 * Fills the cart through Shop.add with three items from two merchants, then opens the cart tab. It
 * checks that paying a merchant passes only its checked items to PaymentActivity, and that a long
 * press followed by confirmation removes a merchant's entry. Rows are found in the list by any
 * text they show. pay clicks a merchant's pay button and asserts the started intent targets
 * PaymentActivity. It then returns the intent's CartItemModel extra, so the test inspects what
 * would be paid.
 */
package com.norberen.jiayuclient.ui.fragment;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static com.norberen.jiayuclient.Shop.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.Shop;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.CartController;
import com.norberen.jiayuclient.persistence.CartItemModel;
import com.norberen.jiayuclient.ui.activity.HomePageActivity;
import com.norberen.jiayuclient.ui.activity.PaymentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopCartFragmentTest extends AppTest {

    private static View row(HomePageActivity home, String text) {
        return Shop.row(home.findViewById(R.id.listView), text);
    }

    private static CartItemModel pay(HomePageActivity home, String merchantName) {
        row(home, merchantName).findViewById(R.id.tvPay).performClick();
        Intent payment = Screens.nextIntent();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        return (CartItemModel) payment.getSerializableExtra("CartItemModel");
    }

    @Test
    public void checkedItemsOfAMerchantGoToPaymentAndALongPressDeletes() throws Exception {
        TestServer.login("13806000003");
        HomePageActivity home = Shop.home();
        Shop.add(home, "1", "西湖车美汇", "102", "打蜡抛光", 180);
        Shop.add(home, "1", "西湖车美汇", "103", "内饰清洗", 260);
        Shop.add(home, "3", "滨江快洗", "121", "快速洗车", 25);
        home.findViewById(R.id.rbShopCart).performClick();
        // The cart loads asynchronously; both merchants' rows must be present before any click.
        waitUntil(() -> text(home, "滨江快洗") != null && text(home, "内饰清洗") != null);

        // With only the "打蜡抛光" item checked, the merchant's payment carries one item, server id
        // 102.
        row(home, "打蜡抛光").findViewById(R.id.chkSelection).performClick();
        CartItemModel checked = pay(home, "西湖车美汇");
        assertEquals(1, checked.items.size());
        assertEquals("102", checked.items.get(0).server_id);

        // After the merchant's own box is clicked, both of its items go to payment.
        row(home, "西湖车美汇").findViewById(R.id.chkSelection).performClick();
        assertEquals(2, pay(home, "西湖车美汇").items.size());

        row(home, "快速洗车").performLongClick();
        // A long press only opens the confirm dialog: the cart still sums to 3 items across its
        // entries.
        assertEquals(3, CartController.getInstance().getCartItems(home).stream().mapToInt(c -> c.items.size()).sum());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> text(home, "滨江快洗") == null);
        // After the delete, one entry remains; with two merchants earlier summing to 3 items,
        // entries here are per merchant.
        assertEquals(1, CartController.getInstance().getCartItems(home).size());
    }
}
