/*
 * Drives the map screen under Robolectric against the test server. After a login and a pass
 * through the landing page, the first test counts the stored merchants of city 1326 and waits for
 * that many clickable image markers. It then narrows them with one category, reads each marker's
 * window, navigates from one of them and widens back to all. The second test clears the stored
 * location and checks that the map still opens. markers() rebuilds the marker list from the map
 * view's children on every poll.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.UserController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class MapActivityTest extends MerchantScreens {

    /** The markers on the map stand-in: its clickable images. */
    static List<View> markers(ViewGroup map) {
        // A fresh list on each call, so every waitUntil poll sees the current children rather than
        // an earlier snapshot.
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only direct children are scanned, and an image with no click listener is not
            // counted.
            if (map.getChildAt(i) instanceof ImageView && map.getChildAt(i).hasOnClickListeners()) {
                markers.add(map.getChildAt(i));
            }
        }
        return markers;
    }

    @Test
    public void theCitysMerchantsAreMarkedByCategoryAndAMarkersWindowNavigates() throws Exception {
        StubServer server = TestServer.start();
        TestServer.login("13805000004");
        // The landing page runs first so the city is stored before the map reads it; the map
        // screen itself is built directly, not reached by a tap.
        Robolectric.buildActivity(LandingPageActivity.class).setup();
        Screens.next(HomePageActivity.class); // the landing page has stored the city
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).setup().get();
        ViewGroup mapView = (ViewGroup) map.findViewById(R.id.bmapView);
        // The expected count comes from the server's own store, so a marker for a merchant of any
        // other city would break the equality.
        int inCity = server.store.find("merchants", m -> m.get("city_id").getAsString().equals("1326")).size();
        waitUntil(() -> markers(mapView).size() == inCity);

        map.findViewById(R.id.iv_sift).performClick();
        map.findViewById(R.id.iv_subject_gaizhuang).performClick();
        // The strict "<" only proves that the category dropped some merchants, not which ones.
        waitUntil(() -> markers(mapView).size() < inCity);
        List<String> names = new ArrayList<>();
        // Each click opens that marker's window, and the name is read back from the map view, so
        // names lines up index for index with markers(mapView).
        for (View marker : markers(mapView)) {
            marker.performClick();
            names.add(((TextView) mapView.findViewById(R.id.tv_merchant_name)).getText().toString());
        }
        assertFalse(names.contains("西湖车美汇"));
        // This relies on markers(mapView) returning the same order as in the loop above; a missing
        // name gives indexOf -1 and get() throws.
        markers(mapView).get(names.indexOf("文三路汽修")).performClick();
        mapView.findViewById(R.id.ll_navi).performClick();
        assertNavigatesTo("文三路 260 号", "30.278000", "120.141000");

        map.findViewById(R.id.iv_subject_all).performClick();
        waitUntil(() -> markers(mapView).size() == inCity);
    }

    @Test
    public void theMapOpensBeforeAnyLocationIsStored() throws Exception {
        TestServer.login("13805000014");
        // A null location stands for a first launch before any fix is stored.
        UserController.getInstance().setLocationInfo(RuntimeEnvironment.getApplication(), null);
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).setup().get();
        assertFalse(map.isFinishing());
    }
}
