package com.norberen.jiayuclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.ui.activity.HomePageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Makes a member's orders on the backend replacement through its API, as the other screens and
 * the merchant would, and finds them in the program's order lists. The member logs in last, so
 * the program runs as it.
 */
public final class MemberOrders {
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private final String member;
    private final String merchant;

    public MemberOrders(String mobile) throws Exception {
        merchant = TestServer.login("13900000001").member_session_id;
        member = TestServer.login(mobile).member_session_id;
    }

    private static JsonObject send(String session, String path, List<File> files, String... fields) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        JiaYuHttpResponse reply = JiaYuHttpClient.postHttpWithFiles("http://jiayu/index.php/App" + path, params, session, files);
        assertEquals(reply.message, 0, reply.code);
        return reply.response.startsWith("{") ? JsonParser.parseString(reply.response).getAsJsonObject() : null;
    }

    private JsonObject call(String path, String... fields) {
        return send(member, path, null, fields);
    }

    public static JsonObject stored(String orderNo) throws Exception {
        return TestServer.start().store.first("orders", "order_no", orderNo);
    }

    /** A shop order (type "0"), awaiting payment. */
    public String shop() {
        return call("/Shop/shop_order", "server_id", "101").get("order_no").getAsString();
    }

    /** A booked order (type "1"): a demand for two subjects with text, voice and photo, quoted and chosen. */
    public String booked() {
        String car = call("/Cart/addCar", "brand_id", "4", "carsview_id", "41", "model_id", "411").get("id").getAsString();
        send(member, "/MemberDemand/add_demand", Collections.singletonList(new File("stubs/server/data/img/photo1.png")),
                "category_ids", "5,7", "cart_id", car, "reach_time", "30-01-01 10:00", "desc", "请尽快",
                "longitude", "120.1551", "latitude", "30.2741", "voice_second", "3", "voice", "IyFBTVIKPJEXFr5meeHgAeev");
        String demand = call("/MemberDemand/demand_unique").getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString();
        send(merchant, "/MerDemand/merchant_offer_price", null, "id", demand, "category_ids", "5,7", "prices", "30,260",
                "times", "30,180", "merchant_remark", "到店找王师傅");
        call("/MemberDemand/confirm_demand", "id", demand, "merchant_id", "1");
        return call("/MemberOrder/order_list", "type", "0").getAsJsonArray("list").get(0).getAsJsonObject().get("order_no").getAsString();
    }

    /** A booked order whose price (250) the merchant confirmed: awaiting payment. */
    public String confirmed() {
        String orderNo = booked();
        send(merchant, "/MerOrder/confirm_order", null, "order_no", orderNo, "real_price", "250");
        return orderNo;
    }

    /** Pays in cash, as PayActivity does. */
    public String pay(String orderNo) {
        call("/MemberOrder/order_pay", "order_no", orderNo, "pay_type", "2");
        return orderNo;
    }

    public String commented() {
        String orderNo = pay(confirmed());
        call("/MemberComment/comment", "order_no", orderNo, "content", "好", "category_ids", "5,7", "star_ids", "5,4");
        return orderNo;
    }

    public String cancelled() {
        String orderNo = booked();
        call("/MemberOrder/cancelOrder", "order_no", orderNo, "cancel_reason", "1");
        return orderNo;
    }

    /** A booked order that the merchant closes because the member did not come. */
    public String noShow() {
        String orderNo = booked();
        send(merchant, "/MerOrder/confirm_user_failed", null, "order_no", orderNo);
        return orderNo;
    }

    /** Starts the screen as Android would; closeAll destroys it after the test. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Starts the next screen the program asked for, checking its class. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent intent = Screens.nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /**
     * Lets the requests still running finish (the test's events also reach the screens of earlier
     * tests), then destroys the screens that the test started, so that their event subscriptions
     * end and no late reply or image reaches their windows while a later test starts.
     */
    public static void closeAll() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Screens.waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
        started.clear();
    }

    /** The home page on its orders page, as the member opens it from the tab bar. */
    public static HomePageActivity ordersPage() {
        HomePageActivity home = start(HomePageActivity.class, null);
        home.findViewById(R.id.rbOrder).performClick();
        return home;
    }

    /** The list row shown for the order (waiting for it), or with find, null. */
    public static View row(View screen, String orderNo) {
        View[] row = new View[1];
        Screens.waitUntil(() -> (row[0] = find(screen, orderNo)) != null);
        return row[0];
    }

    public static View find(View view, String orderNo) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getParent() instanceof ListView) {
            TextView no = view.findViewById(R.id.tvOrderNo);
            return no != null && no.getText().toString().equals(orderNo) ? view : null;
        }
        View row = null;
        for (int i = 0; row == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            row = find(((ViewGroup) view).getChildAt(i), orderNo);
        }
        return row;
    }

    public static void tap(View row) {
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Checks that the program started the screen with the order number in the extra. */
    public static void assertOpens(Class<?> screen, String extra, String orderNo) {
        Intent intent = Screens.nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(orderNo, intent.getStringExtra(extra));
    }
}
