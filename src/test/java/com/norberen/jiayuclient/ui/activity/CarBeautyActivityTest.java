/*
 * Tests the service lists reached from the home page. In the car beauty screen, each shop category
 * is a fragment tab, and a tab can be narrowed by area. The "+" on a row adds that service to the
 * cart once, and the bottom bar shows the count and total. Tapping a row opens the service detail.
 * The quick wash screen adds a wash the same way. Its submit closes the screen and shows the cart
 * page of the home pager.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.texts;
import static com.norberen.jiayuclient.Screens.waitUntil;
import static com.norberen.jiayuclient.Shop.row;
import static com.norberen.jiayuclient.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.Shop;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.CartController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class CarBeautyActivityTest extends AppTest {

    /** The text view showing this text on the tab of the shop category, or null. */
    private static View onTab(CarBeautyActivity beauty, String categoryId, String text) {
        for (Fragment tab : beauty.getSupportFragmentManager().getFragments()) {
            if (tab != null && tab.getView() != null && categoryId.equals(tab.getArguments().getString("category_id"))) {
                return text(tab.getView(), text);
            }
        }
        return null;
    }

    /**
     * Checks the two bottom-bar texts, such as "1" and "合计：260.00元".
     */
    private static void assertBottomBar(Activity shop, String count, String total) {
        assertEquals(count, ((TextView) shop.findViewById(R.id.tvCount)).getText().toString());
        assertEquals(total, ((TextView) shop.findViewById(R.id.tvTotalMoney)).getText().toString());
    }

    @Test
    public void servicesPerCategoryAndAreaGoIntoTheCartAndOpenTheirDetail() throws Exception {
        TestServer.login("13806000001");
        Shop.home().findViewById(R.id.tvCarMeirong).performClick();
        CarBeautyActivity beauty = Screens.next(CarBeautyActivity.class);
        assertTrue(texts(beauty).containsAll(Arrays.asList("全部", "洗车", "美容", "保养", "维修")));

        // the "all" tab, nearest merchant first: "+" puts a service into the cart once
        waitUntil(() -> onTab(beauty, "0", "更换机油") != null);
        // The text view sits two levels below its row, so two getParent calls reach the row that
        // holds the add button.
        View add = ((View) onTab(beauty, "0", "更换机油").getParent().getParent()).findViewById(R.id.llChat);
        add.performClick();
        assertBottomBar(beauty, "1", "合计：260.00元");
        // The one cart entry refers to server 131.
        assertEquals("131", CartController.getInstance().getCartItems(beauty).get(0).items.get(0).server_id);
        // A second tap on the same service is refused with a toast, and the count and total stay
        // at 1 and 260.00.
        add.performClick();
        assertEquals("购物车中已有该项目", ShadowToast.getTextOfLatestToast());
        assertBottomBar(beauty, "1", "合计：260.00元");

        text(beauty, "保养").performClick();
        waitUntil(() -> onTab(beauty, "3", "更换机油") != null);
        // The tab for category 3 lists only that category's services, so a washing service is
        // absent from it.
        assertNull(onTab(beauty, "3", "精致洗车"));
        ListView areas = (ListView) beauty.findViewById(R.id.areaList);
        // Three areas load. Clicking position 1 narrows the tab to one area's merchants, so one
        // merchant disappears and another remains.
        waitUntil(() -> areas.getCount() == 3);
        areas.performItemClick(null, 1, 1);
        waitUntil(() -> onTab(beauty, "3", "文三路汽修") == null && onTab(beauty, "3", "上城汽车服务中心") != null);

        ((View) onTab(beauty, "3", "更换机油").getParent().getParent()).performClick();
        ServerDetailActivity detail = Screens.next(ServerDetailActivity.class);
        waitUntil(() -> texts(detail).containsAll(Arrays.asList("更换机油", "含机滤。", "45分")));
    }

    @Test
    public void aQuickWashGoesIntoTheCartAndSubmitShowsTheCartPage() throws Exception {
        TestServer.login("13806000002");
        HomePageActivity home = Shop.home();
        home.findViewById(R.id.llQuickWash).performClick();
        QuickWashActivity wash = Screens.next(QuickWashActivity.class);
        waitUntil(() -> text(wash, "西湖车美汇") != null);
        // The quick wash list holds washing services only.
        assertNull(text(wash, "打蜡抛光"));
        row(wash.findViewById(R.id.rlv), "精致洗车").findViewById(R.id.llChat).performClick();
        assertBottomBar(wash, "1", "合计：30.00元");

        wash.findViewById(R.id.tvSubmit).performClick();
        assertTrue(wash.isFinishing());
        // After submit, the home pager is on page 2, whose list then shows the washed item from
        // the cart.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vpContent)).getCurrentItem());
        waitUntil(() -> text(home.findViewById(R.id.listView), "精致洗车") != null);
    }
}
