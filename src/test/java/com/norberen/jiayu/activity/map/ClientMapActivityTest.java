/*
 * Checks the map screen against the test server. A member logs in, the activity is built from an
 * intent with no extras, and the test waits until the markers in the map view match the rows of
 * the merchants table. It then drives the class filter, a marker, the marker panel's buttons and
 * the list button, and reads each screen they start through Screens. The second test puts a
 * merchant with empty coordinates at the head of the shared table and removes it in a finally
 * block, so later tests see the seeded rows unchanged.
 */
package com.norberen.jiayu.activity.map;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norberen.jiayu.activity.merchant.MerchantListActivity;
import com.norberen.jiayu.activity.merchant.NewMerchantDetailActivity;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.ui.activity.BNavigatorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The other version's map, started as its home page starts it (no extras). */
public class ClientMapActivityTest extends AppTest {

    /** The merchants' markers on the map stand-in: its clickable images. */
    private static List<View> markers(ViewGroup map) {
        // Only direct children of the map view are scanned, so an image nested deeper is not
        // counted. The list keeps the children's drawing order, which the tests rely on when they
        // take the first and last marker.
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // An image counts only if it also has a click listener, so images that can't be
            // clicked are left out.
            if (map.getChildAt(i) instanceof ImageView && map.getChildAt(i).hasOnClickListeners()) {
                markers.add(map.getChildAt(i));
            }
        }
        return markers;
    }

    @Test
    public void merchantsAreMarkedByClassAndAMarkersPanelOpensTheMerchantOrNavigates() throws Exception {
        TestServer.login("13813000001");
        ClientMapActivity map = Robolectric.buildActivity(ClientMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClientMapActivity.class)).setup().get();
        ViewGroup mapView = (ViewGroup) map.findViewById(R.id.mv_baiduMap);
        // waitUntil polls because the markers are drawn after an asynchronous load; every seeded
        // merchant has coordinates, so n rows must give n markers.
        waitUntil(() -> markers(mapView).size() == server.store.table("merchants").size());
        map.findViewById(R.id.map_btn_refit).performClick(); // only 文三路汽修 offers modification
        waitUntil(() -> markers(mapView).size() == 1);
        markers(mapView).get(0).performClick();
        assertEquals("文三路汽修", ((TextView) map.findViewById(R.id.tv_MapMName)).getText().toString());

        // The detail screen is not built here: Screens.nextIntent returns the intent the panel
        // started, and the merchant id travels as the string extra "mId".
        map.findViewById(R.id.rl_goToMerchant).performClick();
        Intent detail = Screens.nextIntent();
        assertEquals(NewMerchantDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("mId"));
        // Navigation does start a BNavigatorActivity; its end label joins the address with the
        // latitude and longitude, each printed to six decimals.
        map.findViewById(R.id.bt_mapNavigation).performClick();
        assertEquals("终点：文三路 260 号\n纬度 30.278000，经度 120.141000",
                ((TextView) Screens.next(BNavigatorActivity.class).findViewById(R.id.tvEnd)).getText().toString());
        map.findViewById(R.id.map_MerList).performClick();
        assertEquals(MerchantListActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    }

    @Test
    public void aMerchantWithoutCoordinatesLeavesTheOtherMarkersSelectable() throws Exception {
        TestServer.login("13813000001");
        // The new row is a deep copy, so changing its id and coordinates leaves the seeded first
        // merchant untouched.
        JsonObject unplaced = server.store.table("merchants").get(0).deepCopy();
        unplaced.addProperty("id", "900");
        unplaced.addProperty("merchant_name", "未定位的店");
        unplaced.addProperty("latitude", "");
        unplaced.addProperty("longitude", "");
        server.store.table("merchants").add(0, unplaced); // listed first, drawn as no marker
        try {
            ClientMapActivity map = Robolectric.buildActivity(ClientMapActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ClientMapActivity.class)).setup().get();
            ViewGroup mapView = (ViewGroup) map.findViewById(R.id.mv_baiduMap);
            // One fewer marker than rows is expected, since the row with empty coordinates must be
            // skipped rather than stop the loop.
            waitUntil(() -> markers(mapView).size() == server.store.table("merchants").size() - 1);
            List<View> markers = markers(mapView);
            // Clicking the last marker and then the first checks that a later selection replaces
            // the earlier one in the panel.
            markers.get(markers.size() - 1).performClick();
            markers.get(0).performClick();
            assertEquals("西湖车美汇", ((TextView) map.findViewById(R.id.tv_MapMName)).getText().toString());
        } finally {
            // The finally block runs even when an assertion fails, so the extra row never leaks
            // into other tests that count merchants.
            server.store.table("merchants").remove(unplaced);
        }
    }
}
