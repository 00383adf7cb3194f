package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static com.norberen.jiayuclient.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.Shop;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.CartController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickWashActivityTest {

    @Test
    public void aCarWashGoesIntoTheCartAndTheCartPageOpens() throws Exception {
        TestServer.login("13806000002");
        HomePageActivity home = Shop.home();
        home.findViewById(R.id.llQuickWash).performClick();
        QuickWashActivity wash = Screens.next(QuickWashActivity.class);

        waitUntil(() -> text(wash, "西湖车美汇") != null);
        assertNull(text(wash, "打蜡抛光"));
        ((View) text(wash, "精致洗车").getParent().getParent()).findViewById(R.id.llChat).performClick();
        assertEquals("1", ((TextView) wash.findViewById(R.id.tvCount)).getText().toString());
        assertEquals("合计：30.00元", ((TextView) wash.findViewById(R.id.tvTotalMoney)).getText().toString());
        assertEquals("101", CartController.getInstance().getCartItems(wash).get(0).items.get(0).server_id);

        wash.findViewById(R.id.tvSubmit).performClick();
        assertTrue(wash.isFinishing());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vpContent)).getCurrentItem());
        waitUntil(() -> text(home, "精致洗车") != null);
    }
}
