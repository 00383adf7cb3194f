package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static com.norberen.jiayuclient.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.Shop;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.CartController;
import com.norberen.jiayuclient.persistence.CartItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarBeautyActivityTest {

    /** The text view showing this text on the tab of the shop category, or null. */
    private static View onTab(CarBeautyActivity beauty, String categoryId, String text) {
        for (Fragment tab : beauty.getSupportFragmentManager().getFragments()) {
            if (tab != null && tab.getView() != null && categoryId.equals(tab.getArguments().getString("category_id"))) {
                return text(tab.getView(), text);
            }
        }
        return null;
    }

    @Test
    public void servicesPerCategoryAndAreaGoIntoTheCartAndOpenTheirDetail() throws Exception {
        TestServer.login("13806000001");
        Shop.home().findViewById(R.id.tvCarMeirong).performClick();
        CarBeautyActivity beauty = Screens.next(CarBeautyActivity.class);
        assertTrue(Screens.texts(beauty).containsAll(Arrays.asList("全部", "洗车", "美容", "保养", "维修")));

        // the "all" tab: the nearest merchant first, with its services
        waitUntil(() -> onTab(beauty, "0", "更换机油") != null);
        View oilChange = (View) onTab(beauty, "0", "更换机油").getParent().getParent();
        oilChange.findViewById(R.id.llChat).performClick();
        assertEquals("1", ((TextView) beauty.findViewById(R.id.tvCount)).getText().toString());
        assertEquals("合计：260.00元", ((TextView) beauty.findViewById(R.id.tvTotalMoney)).getText().toString());
        List<CartItemModel> cart = CartController.getInstance().getCartItems(beauty);
        assertEquals("文三路汽修", cart.get(0).merchant.merchant_name);
        assertEquals("131", cart.get(0).items.get(0).server_id);
        oilChange.findViewById(R.id.llChat).performClick();
        assertEquals("购物车中已有该项目", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CartController.getInstance().getCartItems(beauty).get(0).items.size());

        // the maintenance tab holds no car wash
        text(beauty, "保养").performClick();
        waitUntil(() -> onTab(beauty, "3", "更换机油") != null);
        assertNull(onTab(beauty, "3", "精致洗车"));

        // an area from the drawer: only its merchants
        ListView areas = (ListView) beauty.findViewById(R.id.areaList);
        waitUntil(() -> areas.getCount() == 3);
        areas.performItemClick(null, 1, 1);
        waitUntil(() -> onTab(beauty, "3", "文三路汽修") == null && onTab(beauty, "3", "上城汽车服务中心") != null);

        ((View) onTab(beauty, "3", "更换机油").getParent().getParent()).performClick();
        ServerDetailActivity detail = Screens.next(ServerDetailActivity.class);
        waitUntil(() -> Screens.texts(detail).containsAll(Arrays.asList("更换机油", "含机滤。", "45分")));
    }
}
