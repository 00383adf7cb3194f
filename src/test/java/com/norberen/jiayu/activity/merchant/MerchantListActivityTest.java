/*
 * Checks the merchant list screen's paging, filters and row taps. Four far-off copies of one
 * merchant are inserted, so the list has 16 rows and a second page. The landing page is built
 * first, because the application's city and service-item lists that fill the filters are loaded
 * there. The test then drags the list to its end, narrows it by area and by a two-level service
 * choice, and opens the remaining row's detail page. The inserted rows are removed in a finally
 * block.
 */
package com.norberen.jiayu.activity.merchant;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norberen.jiayu.activity.data_model.ListMerchant;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.core.JiaYuClientApplication;
import com.norberen.jiayuclient.ui.activity.LandingPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Started as the map starts it (no extras); a tall screen, so that a whole page shows and its end is reached. */
@Config(qualifiers = "h2000dp")
public class MerchantListActivityTest extends AppTest {

    /** Taps a row of a list on the screen. */
    private static void tap(ListView list, int position) {
        // getChildAt sees only rows that are laid out, so the wait for more than position children
        // comes before the click; the position is also passed as the row id.
        waitUntil(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void nearbyMerchantsComeFifteenAPageFilteredByClassAndAreaAndOpenTheirPage() throws Exception {
        List<JsonObject> far = new ArrayList<>(); // four more in the city, far off: 16 in all
        for (int i = 0; i < 4; i++) {
            // Each copy gets its own phone number and a latitude of "30.60" to "30.63", built by
            // appending i to the string.
            JsonObject m = server.store.first("merchants", "id", "27").deepCopy();
            m.addProperty("tel", "1381300900" + i);
            m.addProperty("latitude", "30.6" + i);
            far.add(server.store.insert("merchants", m));
        }
        try {
            TestServer.login("13813000002");
            JiaYuClientApplication app = (JiaYuClientApplication) RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(LandingPageActivity.class).setup(); // the app's start loads the filters
            waitUntil(() -> app.getCityList().size() == 4 && app.getForSelectItemList().size() == 4);
            // The intent the landing page started is taken off the queue here, so the next
            // Screens.nextIntent returns the detail screen's intent.
            Screens.nextIntent(); // the landing page's next screen

            MerchantListActivity screen = Robolectric.buildActivity(MerchantListActivity.class,
                    new Intent(app, MerchantListActivity.class)).setup().get();
            // The first page holds 15 of the 16 rows.
            waitUntil(() -> screen.merchantList.size() == 15);
            assertEquals("文三路汽修", screen.merchantList.get(0).getMerchant_name()); // the nearest
            ListView list = (ListView) screen.findViewById(R.id.lv_MList_listview);
            // A synthetic gesture at x 50: down at y 300, then move and up at y 200. This
            // 100-pixel upward drag scrolls the list to its end, which loads and appends page 2.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, action == MotionEvent.ACTION_DOWN ? 300 : 200, 0));
            }
            waitUntil(() -> screen.merchantList.size() == 16); // the end reached: page 2 is appended

            screen.btZone.performClick();
            tap(screen.listviewZone, 1); // 西湖区
            // Picking the second area entry leaves five rows, and the loop checks that each one
            // carries that area's name.
            waitUntil(() -> screen.merchantList.size() == 5);
            for (ListMerchant m : screen.merchantList) {
                assertEquals("西湖区", m.getArea_name());
            }
            screen.btItem.performClick();
            // The service filter has two levels: the first list picks a category, and the second
            // list, filled for that category, picks the item; one merchant remains.
            tap(screen.listViewItem1, 0); // 美容
            tap(screen.listviewItem2, 2); // 打蜡抛光
            waitUntil(() -> screen.merchantList.size() == 1);
            assertEquals("西湖车美汇", screen.merchantList.get(0).getMerchant_name());

            // The tap goes through the page's own list, so the intent carries that merchant's id,
            // "1".
            tap(list, 0);
            Intent detail = Screens.nextIntent();
            assertEquals(NewMerchantDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("1", detail.getStringExtra("mId"));
        } finally {
            // The objects returned by insert are the ones stored, so removeAll finds and removes
            // exactly these four.
            server.store.table("merchants").removeAll(far);
        }
    }
}
