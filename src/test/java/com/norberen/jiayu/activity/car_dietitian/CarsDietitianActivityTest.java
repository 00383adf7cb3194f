/*
 * Drives the car dietitian screen against the test server. The helper adds a car under a newly
 * logged-in member's session with a first-use date three months before today, opens the screen and
 * waits for the server data to fill it. One test enters a mileage and follows the next button to
 * the maintenance schedule. It checks the schedule rows and turns one row's items into a demand.
 * The other test goes from the records list to the add-record screen, saves a dated record with
 * two items, and expects it in the list after the records screen resumes.
 */
package com.norberen.jiayu.activity.car_dietitian;

import static com.norberen.jiayu.JiaYuScreens.open;
import static com.norberen.jiayu.JiaYuScreens.text;
import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.norberen.jiayu.activity.needs.SelectedItemOfPostNeed;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuServerUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/** The car dietitian, as HomePagerFragment opens it, for a member whose default car came into use three months ago. */
public class CarsDietitianActivityTest extends AppTest {

    /**
     * Adds the car before the screen opens, so the screen's own load finds it as the member's car;
     * every caller passes its own mobile, so each test gets a separate member and car.
     */
    private static CarsDietitianActivity dietitian(String mobile) throws Exception {
        Map<String, String> car = new HashMap<>();
        car.put("brand_id", "4");
        car.put("carsview_id", "41");
        car.put("model_id", "411");
        // The first-use date is taken from today, so the schedule's month offsets stay the same on
        // whatever day the test runs.
        car.put("carttime", LocalDate.now().minusMonths(3).toString());
        JiaYuHttpClient.postHttp(JiaYuServerUrl.ADD_CAR, car, TestServer.login(mobile).member_session_id);
        CarsDietitianActivity screen = open(CarsDietitianActivity.class);
        // The screen fills asynchronously, so the first-use field is polled until it shows the
        // posted date; asserting at once would race the load.
        waitUntil(() -> text(screen, R.id.tv_carFirstUsedTime).equals(car.get("carttime")));
        // The expected model text is what the test server holds for the brand, series and model
        // ids posted above.
        assertEquals("朗逸 2016款 1.6L 自动舒适版", text(screen, R.id.tv_carModel));
        return screen;
    }

    @Test
    public void theScheduleMarksTheNextServiceAndItsItemsGoToADemand() throws Exception {
        CarsDietitianActivity screen = dietitian("13814000040");
        ((EditText) screen.findViewById(R.id.et_carWayLong)).setText("12000");
        // The next button takes the 12000 km typed above and starts the schedule screen, which
        // Screens.next returns once it is built.
        screen.findViewById(R.id.bt_dietitianNext).performClick();
        ListView timeline = (ListView) Screens.next(MaintenanceCycleActivity.class).findViewById(R.id.lv_maintenanceCycle_listview);
        assertEquals(5, timeline.getCount()); // newest first: 30, 24, 18 (due at 12000 km), 12 and 6 months
        // Index 2 is the 18-month entry in the newest-first order noted above, and its label gives
        // a total of 15000 km.
        assertEquals("总里程15000公里", text(timeline.getAdapter().getView(2, null, timeline), R.id.tv_recordsMite));
        android.view.View later = timeline.getAdapter().getView(1, null, timeline);
        // Index 1 is the 24-month entry, shown in years; its item list ends every name, the last
        // one included, with a newline.
        assertEquals("2年", text(later, R.id.tv_recordsTime));
        assertEquals("机油\n机油滤清器\n空气滤清器\n空调滤清器\n燃油滤清器\n火花塞\n", text(later, R.id.tv_changeItem));

        // Clicking a row's item text opens an alert dialog with the list to choose from, taken
        // back here as the latest alert dialog.
        later.findViewById(R.id.tv_changeItem).performClick();
        ListView choice = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_selectItem_listview);
        // Chooses the first row of the dialog's list; the dialog's own OK button then confirms the
        // choice.
        choice.performItemClick(choice.getAdapter().getView(0, null, choice), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_violation_ok).performClick();
        // The confirmation starts a screen whose intent carries from=maintain. The test reads only
        // that intent and does not build the screen.
        assertEquals("maintain", Screens.nextIntent().getStringExtra("from"));
        // The item count is read from SelectedItemOfPostNeed, which holds the chosen items after
        // the dialog is confirmed.
        assertEquals(5, SelectedItemOfPostNeed.maintainItemSize());
    }

    @Test
    public void aServiceIsRecordedForTheDefaultCar() throws Exception {
        // The records button's intent is built into an activity by hand, so the test keeps its
        // controller for the pause and resume further down.
        dietitian("13814000041").findViewById(R.id.bt_records).performClick();
        ActivityController<MaintenanceRecordsActivity> records = Robolectric.buildActivity(MaintenanceRecordsActivity.class,
                Screens.nextIntent()).setup();
        records.get().findViewById(R.id.bt_add_MaintainRecord).performClick();
        AddMaintainRecordActivity add = Screens.next(AddMaintainRecordActivity.class);
        add.findViewById(R.id.et_MaintainTime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so (2016, 4, 1) selects 1 May 2016.
        date.updateDate(2016, 4, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the positive button, so the time field is set before
        // later steps and the last assertion read it.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.et_MaintainDistance)).setText("5200");
        add.findViewById(R.id.tv_MaintainItem).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView items = (ListView) pick.findViewById(R.id.lv_addMainDialog);
        // The item dialog's list fills from the server, so the test waits for all eight rows
        // before ticking any.
        waitUntil(() -> items.getCount() == 8);
        // Ticks the checkboxes of rows 0 and 1. The last assertion shows these two items on the
        // saved record.
        for (int i : new int[]{0, 1}) {
            ((CheckBox) items.getAdapter().getView(i, null, items).findViewById(R.id.cb_AMLCheckBox)).setChecked(true);
        }
        pick.findViewById(R.id.bt_addMainConfirm).performClick();
        add.findViewById(R.id.bt_saveRecords).performClick();
        // Saving goes to the server first, so the add screen finishes some time after the click.
        waitUntil(add::isFinishing);

        // Pausing and resuming the records screen makes it load its list again, now with the saved
        // record.
        records.pause().resume();
        ListView done = (ListView) records.get().findViewById(R.id.lv_maintenance_listview);
        waitUntil(() -> done.getCount() == 1);
        // The record's time is compared with the add screen's own field, whatever format the
        // picker wrote into it.
        assertEquals(text(add, R.id.et_MaintainTime), text(done.getAdapter().getView(0, null, done), R.id.tv_recordsTime));
        assertEquals("机油\n机油滤清器\n", text(done.getAdapter().getView(0, null, done), R.id.tv_changeItem));
    }
}
