/*
 * Walks the nearby-merchant list reached from the home page. The first page holds ten rows, and a
 * pull-up appends the rest of the city sorted by distance. A pull-down reloads page one, the
 * filter drawer's area list narrows the rows, and a row opens either the merchant's homepage or
 * navigation. The list is read through rows() and pulled through drag(), both from
 * MerchantScreens.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.CityModel;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** A tall screen, so that a whole page of rows shows and the list can be pulled at both ends. */
@Config(qualifiers = "h2000dp")
public class MerchantActivityTest extends MerchantScreens {

    @Test
    public void nearbyMerchantsArePagedByDistanceFilteredByAreaAndOpenTheirHomepageOrNavigation() throws Exception {
        StubServer server = TestServer.start();
        // Counted before login from the store; the appended total must equal it, so paging must
        // stop at this city's merchants.
        int inCity = server.store.find("merchants", m -> m.get("city_id").getAsString().equals("1326")).size();
        TestServer.login("13805000001");
        Robolectric.buildActivity(LandingPageActivity.class).setup();
        Screens.next(HomePageActivity.class).findViewById(R.id.tvMerchantNearBy).performClick();
        MerchantActivity screen = Screens.next(MerchantActivity.class);
        PullToRefreshListView rlv = (PullToRefreshListView) screen.findViewById(R.id.rlv);
        ListView list = rlv.getRefreshableView();
        // The first page is expected to hold exactly ten merchants, not counting the header and
        // footer rows.
        waitUntil(() -> rows(list).size() == 10);
        List<MerchantModel> first = rows(list);
        assertTrue(Screens.texts(screen).containsAll(Arrays.asList("文三路汽修", "1.42km")));
        // Moving from y 300 up to 10 is read by the list as a pull-up, which loads more.
        drag(rlv, 300, 10); // pull up: the next page is appended
        waitUntil(() -> rows(list).size() == inCity); // not the other city's
        List<MerchantModel> all = rows(list);
        // Appending must leave the first page as it was: the same models in the same order.
        assertEquals(first, all.subList(0, 10));
        // Each neighbouring pair is compared as doubles, so the order holds across the page
        // boundary too.
        for (int i = 1; i < all.size(); i++) {
            assertTrue(Double.parseDouble(all.get(i - 1).distance) <= Double.parseDouble(all.get(i).distance));
        }
        drag(rlv, 10, 300); // pull down: page 1 again
        // Back to exactly ten rows, so a pull-down replaces the rows rather than adding to them.
        waitUntil(() -> rows(list).size() == 10);

        ListView areas = (ListView) screen.findViewById(R.id.areaList); // the filter drawer's
        waitUntil(() -> areas.getCount() == 3);
        assertEquals("西湖区", ((CityModel) areas.getItemAtPosition(0)).name);
        // Picking area 0 must leave fewer than ten rows, each in that area.
        areas.performItemClick(null, 0, 0);
        waitUntil(() -> rows(list).size() < 10);
        for (MerchantModel m : rows(list)) {
            assertEquals("西湖区", m.area_name);
        }
        assertEquals("西湖车美汇", rows(list).get(1).merchant_name);

        // Position 2 counts the header row at 0, so this is rows(list).get(1), the merchant named
        // just above; its id reaches the homepage as a string extra.
        list.performItemClick(null, 2, 0);
        assertEquals("1", Screens.next(MerchantHomepageActivity.class).getIntent().getStringExtra("BUNDLE_MERCHANT_ID"));
        // getChildAt(2) is the visible child at that same position, which holds because the tall
        // screen shows the list from its top.
        list.getChildAt(2).findViewById(R.id.tvNavi).performClick();
        assertNavigatesTo("文一路 88 号", "30.285100", "120.132000");
    }
}
