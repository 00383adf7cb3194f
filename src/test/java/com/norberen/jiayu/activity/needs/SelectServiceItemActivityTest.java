/*
 * Checks the service-item picker, which is started with no extras. The static selection held by
 * SelectedItemOfPostNeed is cleared first, and the test waits for the item table to load. Three
 * taps tick two items and then untick the first. The next button must then finish with result code
 * 4, a "from" extra of "postNeeds", and a selection holding only the remaining item's id.
 */
package com.norberen.jiayu.activity.needs;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.TestServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The other version's service item picker: no caller, so started with no extras, as it reads none. */
public class SelectServiceItemActivityTest extends AppTest {

    /** The item named so on the screen, searched through the table's rows. */
    private static View item(View view, String name) {
        // A depth-first search: it returns the first TextView whose text equals name, or null when
        // none exists.
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition also checks for a ViewGroup, so a view that is not a group ends the
        // loop at once and the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = item(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theTickedItemsAreTheSelectionReturned() throws Exception {
        TestServer.login("13813000006");
        // The selection is static, so ticks left over from an earlier test would otherwise show up
        // in getAllServiceIds.
        SelectedItemOfPostNeed.clearServiceItem();
        SelectServiceItemActivity picker = Robolectric.buildActivity(SelectServiceItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectServiceItemActivity.class)).setup().get();
        View table = picker.findViewById(R.id.tb_item_select);
        // The search for the item is repeated until the table's rows have been built from the
        // server's reply.
        waitUntil(() -> item(table, "音响改装") != null);

        item(table, "精致洗车").performClick();
        item(table, "汽车贴膜").performClick();
        // A second tap on an item unticks it, so only one id remains in the selection.
        item(table, "精致洗车").performClick(); // ticked off again
        picker.findViewById(R.id.btn_item_next).performClick();

        assertEquals(4, shadowOf(picker).getResultCode());
        assertEquals("postNeeds", shadowOf(picker).getResultIntent().getStringExtra("from"));
        assertEquals("8", SelectedItemOfPostNeed.getAllServiceIds());
    }
}
