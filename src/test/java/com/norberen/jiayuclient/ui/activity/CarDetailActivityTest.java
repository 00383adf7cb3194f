/*
 * Tests the car detail screen, which is opened with the car's id in CAR_ID. open() prepares
 * exactly one car for a new member through CarController. It then waits until the screen has
 * loaded that car. The first test changes the model through the brand list, sets a plate prefix,
 * the plate and the frame number, and checks what the stub server keeps. The second test checks
 * how a saved plate is split into its prefix and the rest. It also checks that a refused plate
 * leaves the server unchanged and that the car can be deleted.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static com.norberen.jiayuclient.ui.activity.CarListActivityTest.cars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.CarController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class CarDetailActivityTest extends AppTest {

    /**
     * Set by open() and read by cars(), which looks up this member's cars on the server.
     */
    private StubServer server;
    private UserModel user;

    /** A member's one car (an Audi A4L with this plate), opened as a tap in the car list opens it. */
    private CarDetailActivity open(String mobile, String plate) throws Exception {
        server = TestServer.start();
        user = TestServer.login(mobile);
        CarController cars = CarController.getInstance();
        cars.addCar(user.member_session_id, "1", "11", "111", null);
        String carId = cars(server, user).get(0).get("id").getAsString();
        cars.modCar(user.member_session_id, carId, "1", "11", "111", plate, "LSVA0001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class);
        intent.putExtra("CAR_ID", carId);
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
        waitUntil(() -> "奥迪".equals(text(detail, R.id.tvCarType)));
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theModelPlateAndFrameNumberAreEditedAndSaved() throws Exception {
        CarDetailActivity detail = open("13809000201", "");
        detail.findViewById(R.id.rl_car_info).performClick();
        BrandListActivity brands = Screens.next(BrandListActivity.class);
        CarListActivityTest.pickModel(brands, 5, 0, 0); // 丰田 卡罗拉 2016款 1.6L 自动GL
        assertTrue(brands.isFinishing());
        // The result is not routed between activities here, so the brand list's result intent is
        // handed to the detail screen as its activity result.
        shadowOf(detail).receiveResult(brands.getIntent(), Activity.RESULT_OK, shadowOf(brands).getResultIntent());
        assertEquals("2016款 1.6L 自动GL", text(detail, R.id.tvCarDetail));

        detail.findViewById(R.id.ch_lb_car_no).performClick();
        GridView prefixes = detail.findViewById(R.id.gv_car_no);
        // Position 25 of the prefix grid is "粤", which becomes the prefix label.
        prefixes.performItemClick(null, 25, 25);
        assertEquals("粤", text(detail, R.id.ch_lb_car_no));
        ((EditText) detail.findViewById(R.id.et_car_no)).setText("b12345");
        ((EditText) detail.findViewById(R.id.et_car_jia_no)).setText("LSVA1234");
        detail.findViewById(R.id.tv_save).performClick();

        waitUntil(detail::isFinishing);
        JsonObject car = cars(server, user).get(0);
        // The lower-case "b12345" is saved upper-cased, after the prefix: "粤B12345".
        assertEquals("粤B12345", car.get("car_number").getAsString());
        assertEquals("LSVA1234", car.get("frame_number").getAsString());
        assertEquals("511", car.get("model_id").getAsString());
    }

    @Test
    public void theSavedPlateIsSplitAPlateTheCodeRefusesIsNotSavedAndTheCarCanBeDeleted() throws Exception {
        CarDetailActivity detail = open("13809000202", "浙A12345");
        // The saved plate "浙A12345" is split into the first character for the prefix label and
        // "A12345" for the text field.
        assertEquals("浙", text(detail, R.id.ch_lb_car_no));
        assertEquals("A12345", text(detail, R.id.et_car_no));
        assertEquals("LSVA0001", text(detail, R.id.et_car_jia_no));

        ((EditText) detail.findViewById(R.id.et_car_no)).setText("A1234");
        detail.findViewById(R.id.tv_save).performClick();
        assertEquals("车牌号不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("浙A12345", cars(server, user).get(0).get("car_number").getAsString());

        // The title's right button deletes the car. The screen finishes once that is done, and the
        // member then has no cars.
        detail.findViewById(R.id.tvRight).performClick();
        waitUntil(detail::isFinishing);
        assertTrue(cars(server, user).isEmpty());
    }
}
