/*
 * Checks the member's favourite merchants list. Twelve merchants are favourited: one through the
 * homepage heart and eleven through the controller. The list shows all of them on one page and a
 * row opens that merchant's homepage. After the favourite is removed there, dragging the list
 * reloads it without that merchant. open, text, heart, rows and drag come from MerchantScreens.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.MerchantController;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class FavMerchantActivityTest extends MerchantScreens {

    @Test
    public void theMembersFavouritesListOpenTheHomepageAndOneRemovedThereIsGone() throws Exception {
        UserModel user = TestServer.login("13805000003");
        MerchantHomepageActivity first = open("5");
        waitUntil(() -> !text(first, R.id.tvNickname).isEmpty());
        first.findViewById(R.id.ivRight).performClick();
        // The heart switching to its checked drawable shows that the favourite took effect before
        // the list is opened.
        waitUntil(() -> heart(first) == R.drawable.ic_chb_add_favourite_checked);
        // These eleven plus merchant 5 make twelve. The collect call must return code 0 for each.
        for (String merchant : new String[]{"1", "2", "3", "6", "21", "22", "23", "24", "25", "26", "4"}) {
            assertTrue(MerchantController.getInstance().collect(user.member_session_id, merchant, 1, true).code == 0);
        }
        Robolectric.buildActivity(HomePageActivity.class).setup().get().findViewById(R.id.llFav).performClick();
        FavMerchantActivity favs = Screens.next(FavMerchantActivity.class);
        PullToRefreshListView rlv = (PullToRefreshListView) favs.findViewById(R.id.rlv);
        ListView list = rlv.getRefreshableView();
        // Twelve favourites fit in one page of 20, so no paging is needed.
        waitUntil(() -> rows(list).size() == 12); // one page holds 20
        // The first row is merchant 4, the last one collected, which the final assert relies on.
        assertEquals("文三路汽修", rows(list).get(0).merchant_name);
        List<String> texts = Screens.texts(favs);
        // The row shows the district and distance. The text after the merchant name starts with
        // its services.
        assertTrue(texts.contains("西湖区    1.42km") && texts.get(texts.indexOf("文三路汽修") + 1).startsWith("项目：更换机油"));

        // Position 1 is the first row, because the pull header is position 0.
        list.performItemClick(null, 1, 0);
        MerchantHomepageActivity home = Screens.next(MerchantHomepageActivity.class);
        waitUntil(() -> heart(home) == R.drawable.ic_chb_add_favourite_checked);
        assertEquals("文三路汽修", text(home, R.id.tvNickname));
        home.findViewById(R.id.ivRight).performClick();
        waitUntil(() -> heart(home) == R.drawable.ic_chb_add_favourite_normal);

        drag(rlv, 10, 300);
        // The reload after removing the favourite leaves eleven rows, and merchant 4 is among none
        // of them.
        waitUntil(() -> rows(list).size() == 11);
        assertFalse(rows(list).stream().anyMatch(m -> m.merchant_id.equals("4")));
    }
}
