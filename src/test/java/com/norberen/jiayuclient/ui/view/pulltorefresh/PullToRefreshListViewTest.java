/*
 * Exercises PullToRefreshListView inside a bare Robolectric activity with a two-row adapter. Taps
 * are sent to the inner ListView and pulls to the wrapper as synthetic touch sequences. Each batch
 * of events ends by idling the main looper, so posted work runs before the asserts. A refresh
 * listener records "down" or "up" in events, which the pull test compares after each drag.
 */
package com.norberen.jiayuclient.ui.view.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    /**
     * Click positions run one ahead of indexes in this list.
     */
    private final List<String> data = Arrays.asList("a", "b");
    private final List<String> events = new ArrayList<>();
    private PullToRefreshListView list;

    @Before
    public void showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PullToRefreshListView(activity, null);
        activity.setContentView(list);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, data));
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                events.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                events.add("up");
            }
        });
        // Idling lets layout and posted work finish, so rows exist when the tests start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends down, a 20-pixel move toward the target, the move to the target and up. For example,
     * drag(10, 300) sends y = 10, 30, 300, 300, and drag(300, 10) sends 300, 280, 10, 10.
     */
    private void drag(float fromY, float toY) {
        float[] ys = {fromY, fromY + (toY > fromY ? 20 : -20), toY};
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, ys[2], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedRowsDataIndexIsItsPositionLess1() {
        final List<Integer> tapped = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> tapped.add(position));
        ListView listView = list.getRefreshableView();

        // Every laid-out child is tapped at its vertical middle; only rows showing a data string
        // are checked.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            float y = (row.getTop() + row.getBottom()) / 2f;
            listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
            listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, y, 0));
            // Idling a simulated second lets the click posted after the tap run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (row instanceof TextView && data.contains(((TextView) row).getText().toString())) {
                // A data row at position p shows data.get(p - 1); for example, "a" is reported at
                // position 1.
                assertEquals(((TextView) row).getText(), data.get(tapped.get(tapped.size() - 1) - 1));
            }
        }
        // Of all the children tapped, only the two data rows report clicks, at positions 1 and 2.
        assertEquals(Arrays.asList(1, 2), tapped);
    }

    @Test
    public void aLongEnoughPullRefreshesTheList() {
        // A 30-pixel pull is too short to refresh, while the 290-pixel one below fires "down".
        drag(10, 40);
        assertEquals(Arrays.asList(), events);
        drag(10, 300);
        assertEquals(Arrays.asList("down"), events);
        // While the list is refreshing, a further pull does not fire the listener again.
        drag(10, 300);
        assertEquals("no second refresh before onRefreshComplete", 1, events.size());

        list.onRefreshComplete();
        // After onRefreshComplete, a pull up is still ignored until setMode allows both
        // directions.
        drag(300, 10);
        assertEquals("pulling up needs Mode.BOTH", 1, events.size());
        list.setMode(PullToRefreshBase.Mode.BOTH);
        drag(300, 10);
        assertEquals(Arrays.asList("down", "up"), events);
    }
}
