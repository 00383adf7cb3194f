/*
 * Tests the car list. It is opened from the home drawer, from the car picker of a demand, or
 * directly. Cars are added through a brand list of brands, series and models. A car can be made
 * the default, deleted with a long press, or opened. The list reloads when pulled. The static
 * helpers read rows through the list adapter, stepping over a header row and a footer row. They
 * are shared with CarDetailActivityTest. Each car list opened through carList() is recorded, so
 * leave() can take it through pause, stop and destroy after each test.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.CarController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class CarListActivityTest extends AppTest {
    /**
     * Controllers of the car lists this test opened, kept so that leave() can end them.
     */
    private final List<ActivityController<CarListActivity>> carLists = new ArrayList<>();

    /** Opens the car list from its caller's intent; it is left (destroyed) after the test. */
    private CarListActivity carList(Intent intent) {
        assertEquals(CarListActivity.class.getName(), intent.getComponent().getClassName());
        carLists.add(Robolectric.buildActivity(CarListActivity.class, intent).setup());
        return carLists.get(carLists.size() - 1).get();
    }

    /** The car lists are left after the test, as Android leaves them. */
    @After
    public void leave() {
        for (ActivityController<CarListActivity> list : carLists) {
            // Lists are ended in the order they were opened, each through pause, stop and destroy
            // as the system would.
            list.pause().stop().destroy();
        }
    }

    /** The car list, which has a header row before the cars and a footer after them. */
    static ListView list(CarListActivity cars) {
        return ((PullToRefreshListView) cars.findViewById(R.id.rlv)).getRefreshableView();
    }

    static View row(CarListActivity cars, int car) {
        // Car n is at adapter position n + 1 because of the header. For example, car 0 is built
        // from position 1.
        return list(cars).getAdapter().getView(car + 1, null, list(cars));
    }

    static int count(CarListActivity cars) {
        // The adapter counts the header and the footer too, so a count of 3 means one car.
        return list(cars).getAdapter().getCount() - 2;
    }

    static boolean isDefault(CarListActivity cars, int car) {
        return ((CheckBox) row(cars, car).findViewById(R.id.chDefault)).isChecked();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The member's cars as the replacement keeps them. */
    static List<JsonObject> cars(StubServer server, UserModel user) {
        // Finds the member's id from the session token, then keeps the cars whose member_id
        // matches, in the order the store returns them.
        String id = server.store.memberByToken(user.member_session_id).get("id").getAsString();
        return server.store.find("cars", c -> c.get("member_id").getAsString().equals(id));
    }

    /** In the brand list: a brand, then one of its series, then one of that series' models. */
    static void pickModel(BrandListActivity brands, int brand, int series, int model) {
        ListView brandList = brands.findViewById(R.id.list_brand);
        ListView seriesList = brands.findViewById(R.id.listCarType);
        ListView modelList = brands.findViewById(R.id.listCarVersion);
        waitUntil(() -> brandList.getCount() > 0);
        brandList.performItemClick(null, brand, brand);
        waitUntil(() -> seriesList.isShown() && seriesList.getCount() > 0);
        seriesList.performItemClick(null, series, series);
        waitUntil(() -> modelList.isShown());
        modelList.performItemClick(null, model, model);
    }

    @Test
    public void fromTheDrawerACarIsAddedByBrandLetterSeriesAndModel() throws Exception {
        StubServer server = TestServer.start();
        UserModel user = TestServer.login("13809000102");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.llDefaultRide).performClick();
        // The list is built from the intent that the drawer click launched, so the test uses what
        // the home page really sends.
        CarListActivity cars = carList(Screens.nextIntent());
        cars.findViewById(R.id.tvRight).performClick();
        BrandListActivity brands = Screens.next(BrandListActivity.class);

        // Brands by first letter: the letter shows on the first brand of each letter only.
        ListView brandList = brands.findViewById(R.id.list_brand);
        waitUntil(() -> brandList.getCount() > 0);
        // Position 1 is the first brand under "B", so it shows the letter. The brand at position 2
        // shares that letter, so its letter is hidden.
        View bmw = brandList.getAdapter().getView(1, null, brandList);
        assertEquals("宝马", text(bmw, R.id.tv_brand_name));
        assertEquals("B", text(bmw, R.id.tv_letter));
        assertEquals(View.GONE, brandList.getAdapter().getView(2, null, brandList).findViewById(R.id.tv_letter).getVisibility());

        // Choosing brand 1, series 0 and model 1 asks for confirmation in a dialog naming the
        // model.
        pickModel(brands, 1, 0, 1);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent).contains("328Li"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        waitUntil(brands::isFinishing);
        waitUntil(() -> count(cars) == 1);
        assertEquals("宝马", text(row(cars, 0), R.id.tvCarType));
        // A member's only car becomes the default, both in the list and on the server.
        assertTrue(isDefault(cars, 0));
        JsonObject car = cars(server, user).get(0);
        assertEquals("212", car.get("model_id").getAsString());
        assertEquals("1", car.get("default_cart").getAsString());
    }

    @Test
    public void fromTheDemandsCarPickerACarIsMadeTheDefaultAnotherDeletedAndOneOpened() throws Exception {
        StubServer server = TestServer.start();
        UserModel user = TestServer.login("13809000101");
        // Two cars exist before the picker opens, and the first one added is the default.
        CarController.getInstance().addCar(user.member_session_id, "1", "11", "111", null);
        CarController.getInstance().addCar(user.member_session_id, "5", "51", "511", null);
        ReleaseDemandsActivity demand = Robolectric.buildActivity(ReleaseDemandsActivity.class).setup().get();
        demand.findViewById(R.id.rl_car_info).performClick();
        CarListActivity cars = carList(Screens.nextIntent());
        waitUntil(() -> count(cars) == 2);
        assertEquals("奥迪", text(row(cars, 0), R.id.tvCarType));
        assertTrue(isDefault(cars, 0));

        row(cars, 1).findViewById(R.id.chDefault).performClick();
        // Ticking the second car's box makes it the default and clears the first, also on the
        // server.
        waitUntil(() -> isDefault(cars, 1));
        assertFalse(isDefault(cars, 0));
        assertEquals("1", cars(server, user).get(1).get("default_cart").getAsString());

        ListView list = list(cars);
        // The long-press listener is called directly with position 1, which is car 0. The dialog's
        // positive button then confirms the deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, row(cars, 0), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        waitUntil(() -> count(cars) == 1);
        assertEquals("丰田", text(row(cars, 0), R.id.tvCarType));
        assertEquals(1, cars(server, user).size());

        // A plain tap on the remaining car launches its detail screen with its server id.
        list.performItemClick(row(cars, 0), 1, 1);
        String carId = cars(server, user).get(0).get("id").getAsString();
        assertEquals(carId, Screens.nextIntent().getStringExtra("CAR_ID"));

        // Back on the demand, the picker's default car is shown.
        cars.finish();
        // A cancelled result, with no data, still makes the demand reload and show the picker's
        // current default car.
        shadowOf(demand).receiveResult(cars.getIntent(), Activity.RESULT_CANCELED, null);
        waitUntil(() -> "丰田".equals(((TextView) demand.findViewById(R.id.tvCarType)).getText().toString()));
    }

    @Test
    public void theBrandListsTitleBackStepsBackFromASeriesToTheBrandsOrClosesIt() throws Exception {
        TestServer.login("13809000103");
        CarListActivity cars = carList(new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class));
        // The first pass picks a brand, so back only hides the series list and the screen stays
        // open. The second pass picks nothing, so back closes the brand list.
        for (boolean pickBrand : new boolean[]{true, false}) {
            cars.findViewById(R.id.tvRight).performClick();
            BrandListActivity brands = Screens.next(BrandListActivity.class);
            ListView brandList = brands.findViewById(R.id.list_brand);
            View series = brands.findViewById(R.id.llCarType);
            waitUntil(() -> brandList.getCount() > 0);
            if (pickBrand) {
                brandList.performItemClick(null, 0, 0);
                waitUntil(series::isShown);
            }
            brands.findViewById(R.id.ivLeft).performClick();
            assertEquals(!pickBrand, brands.isFinishing());
            assertFalse(series.isShown());
        }
    }

    @Test
    public void pullingTheListEitherWayReloadsTheCars() throws Exception {
        UserModel user = TestServer.login("13809000104");
        CarController.getInstance().addCar(user.member_session_id, "1", "11", "111", null);
        CarListActivity cars = carList(new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class));
        waitUntil(() -> count(cars) == 1);
        PullToRefreshListView list = cars.findViewById(R.id.rlv);
        // cars added on another phone
        CarController.getInstance().addCar(user.member_session_id, "5", "51", "511", null);
        // The false and true arguments pull in the two directions, and each pull must load the
        // newly added car.
        DiscoverActivityTest.pull(list, false);
        waitUntil(() -> count(cars) == 2);
        CarController.getInstance().addCar(user.member_session_id, "4", "41", "411", null);
        DiscoverActivityTest.pull(list, true);
        waitUntil(() -> count(cars) == 3);
    }
}
