/*
 * Tests the traffic-violation screens: adding a car through a form whose required numbers depend
 * on the chosen city, querying it, keeping the saved list, and the limit on saved cars. openForm
 * logs in, builds ViolationActivity and keeps it in a field, so later assertions can read its
 * saved list after the form and detail screens have run. pickCity opens the city list, clicks
 * either a hot city or a province and one of its cities, and delivers the list's result to the
 * form by hand. click calls the adapter's item click with a freshly built row, so it works on rows
 * that are not laid out.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static com.norberen.jiayuclient.ui.activity.CarListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.ViolationController;
import com.norberen.jiayuclient.persistence.JuHeCarModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ViolationActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openForm; the third test builds its own local activity and leaves this unset.
     */
    private ViolationActivity violations;

    /** The home page's tile opens the list; its add button opens the form. */
    private AddViolationCarActivity openForm(String mobile) throws Exception {
        TestServer.login(mobile);
        violations = Robolectric.buildActivity(ViolationActivity.class).setup().get();
        violations.findViewById(R.id.ll_press_to_add).performClick();
        return Screens.next(AddViolationCarActivity.class);
    }

    /** Picks a city in the city list (a hot city, or a province and one of its cities). */
    private void pickCity(AddViolationCarActivity form, int hotCity, int province, int city) {
        form.findViewById(R.id.tv_gua_pai_city).performClick();
        ViolationCityListActivity cities = Screens.next(ViolationCityListActivity.class);
        // A negative hotCity takes the province path, where province and city are positions in
        // their grids.
        if (hotCity >= 0) {
            click(cities.findViewById(R.id.gridview_hot_city), hotCity);
        } else {
            AdapterView<?> provinces = cities.findViewById(R.id.gridview_all_city);
            // The province grid loads asynchronously, unlike the hot city grid, which is clicked
            // at once.
            waitUntil(() -> provinces.getAdapter().getCount() > 0);
            click(provinces, province);
            click(cities.findViewById(R.id.gridview_city_child), city);
        }
        assertTrue(cities.isFinishing());
        // The city list finishes itself on a pick; its result is replayed to the form as
        // RESULT_OK.
        shadowOf(form).receiveResult(cities.getIntent(), Activity.RESULT_OK, shadowOf(cities).getResultIntent());
    }

    private static void click(AdapterView<?> list, int position) {
        // The position is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aCarIsAddedQueriedWithItsTotalsSavedAndDeleted() throws Exception {
        AddViolationCarActivity form = openForm("13809000001");
        pickCity(form, 0, -1, -1); // 杭州: the frame number's last 6, no engine number
        assertTrue(Screens.texts(form).contains("浙A"));
        // With the engine field disabled for this city, only plate and frame number are entered.
        assertFalse(form.findViewById(R.id.et_car_engine_no).isEnabled());
        ((EditText) form.findViewById(R.id.et_car_no)).setText("12345");
        ((EditText) form.findViewById(R.id.et_car_jia_no)).setText("123456");
        form.findViewById(R.id.tv_save).performClick();

        ViolationDetailActivity detail = Screens.next(ViolationDetailActivity.class);
        ListView records = detail.findViewById(R.id.rlv);
        // Two records come back for this car, and the totals line sums their count, points and
        // money.
        waitUntil(() -> records.getAdapter().getCount() == 2);
        assertTrue(Screens.texts(detail).containsAll(Arrays.asList("2次", "5分", "300元")));
        // The first record carries 3 of the 5 points.
        assertTrue(text(records.getAdapter().getView(0, null, records), R.id.tv_result).contains("3分"));

        // The car is saved with its totals and shows in the list, which can delete it.
        ListView saved = violations.findViewById(R.id.list);
        // The activity opened first now lists this one car with its totals.
        assertEquals(1, saved.getAdapter().getCount());
        View row = saved.getAdapter().getView(0, null, saved);
        assertEquals("浙A12345", text(row, R.id.tv_car_no));
        assertEquals("2次", text(row, R.id.tv_count));
        assertEquals("300元", text(row, R.id.tv_money));
        row.findViewById(R.id.iv_delete).performClick();
        // Deletion needs the dialog's positive button; afterwards the row is gone and the
        // controller's stored list for the user is empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertEquals(0, saved.getAdapter().getCount());
        String uid = UserController.getInstance().getUserInfo(app).jid;
        assertTrue(ViolationController.getInstance().getJuHeCarList(app, uid).isEmpty());
    }

    @Test
    public void theCityDecidesWhichNumbersAreAskedForAndHowManyCharactersAndACleanCarIsSaved() throws Exception {
        AddViolationCarActivity form = openForm("13809000002");
        pickCity(form, -1, 0, 1); // 浙江, 宁波: the whole frame number and the engine number's last 6
        EditText frame = form.findViewById(R.id.et_car_jia_no);
        EditText engine = form.findViewById(R.id.et_car_engine_no);
        assertTrue(frame.isEnabled() && engine.isEnabled());
        // This city takes the full frame number, with its hint from resources, and only the last 6
        // of the engine number.
        assertEquals(app.getString(R.string.hint_full_car_jia_no), frame.getHint().toString());
        assertEquals("请输入发动机号后6位", engine.getHint().toString());

        // Each row holds plate, frame, engine and the expected toast: a 4-character plate fails
        // first, then an empty frame, then a 5-character engine number where 6 are needed.
        String[][] refused = {{"1234", "", "", "车牌号不正确"}, {"12345", "", "", "车架号不正确"},
                {"12345", "LSVAB1234", "12345", "发动机号不正确"}};
        for (String[] values : refused) {
            ((EditText) form.findViewById(R.id.et_car_no)).setText(values[0]);
            frame.setText(values[1]);
            engine.setText(values[2]);
            form.findViewById(R.id.tv_save).performClick();
            assertEquals(values[3], ShadowToast.getTextOfLatestToast());
            // A refused save starts no screen.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // With 6 engine characters, the same plate and frame pass.
        engine.setText("123456");
        form.findViewById(R.id.tv_save).performClick();
        Screens.next(ViolationDetailActivity.class);

        // The lookup takes these numbers; a car without violations is saved too.
        ListView saved = violations.findViewById(R.id.list);
        waitUntil(() -> saved.getAdapter().getCount() == 1);
        // The plate gets the city's prefix, and a car with no violations is saved with a count of
        // 0次.
        assertEquals("浙B12345", text(saved.getAdapter().getView(0, null, saved), R.id.tv_car_no));
        assertEquals("0次", text(saved.getAdapter().getView(0, null, saved), R.id.tv_count));
    }

    @Test
    public void atMostThreeCarsAreSavedAndATapQueriesASavedCarAgain() throws Exception {
        String uid = TestServer.login("13809000003").jid;
        // Three cars are saved straight through the controller; plates starting with 浙 get one
        // city code and the other plate another.
        for (String plate : new String[]{"浙A88888", "浙A00001", "鄂A12345"}) {
            String city = plate.startsWith("浙") ? "ZJ_HZ" : "HB_WH";
            // The JSON uses Gson's lenient syntax, with unquoted keys and values, and the plate is
            // spliced in unquoted.
            ViolationController.getInstance().saveJuHeCarInfo(app, new Gson().fromJson("{hphm:" + plate + ",city:" + city
                    + ",city_name:城市,classno:123456,last_query_time:'2016-01-01'}", JuHeCarModel.class), uid);
        }
        ViolationActivity violations = Robolectric.buildActivity(ViolationActivity.class).setup().get();
        violations.findViewById(R.id.ll_press_to_add).performClick();
        // With three cars saved, the add button only shows the tip and opens nothing.
        assertEquals(app.getString(R.string.violation_tips), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ListView list = violations.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        click(list, 0);
        ViolationDetailActivity detail = Screens.next(ViolationDetailActivity.class);
        waitUntil(() -> ((ListView) detail.findViewById(R.id.rlv)).getAdapter().getCount() == 1);
        // Re-querying the first car keeps three saved entries, and the last one now carries its
        // new total money of 150.
        List<JuHeCarModel> saved = ViolationController.getInstance().getJuHeCarList(app, uid);
        assertEquals(3, saved.size());
        assertEquals(150, saved.get(2).total_money);

        // The list now ends with the car queried again. A city the lookup does not serve: its
        // reason is shown and nothing is listed.
        assertEquals("鄂A12345", text(list.getAdapter().getView(1, null, list), R.id.tv_car_no));
        click(list, 1);
        ViolationDetailActivity unserved = Screens.next(ViolationDetailActivity.class);
        waitUntil(() -> "不支持该城市".equals(ShadowToast.getTextOfLatestToast()));
        // The unserved city's detail screen ends with an empty record list.
        assertEquals(0, ((ListView) unserved.findViewById(R.id.rlv)).getAdapter().getCount());
    }
}
