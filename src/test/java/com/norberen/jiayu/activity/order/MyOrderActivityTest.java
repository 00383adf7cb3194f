/*
 * Checks the my-orders screen and its detail screens. The book helper submits orders through the
 * same HTTP endpoint the booking screen uses and returns the stored rows, which the server then
 * changes in place, so the tests can read status changes straight from them. start builds the
 * activity into a field that tab and the tests read, so it must run before either. tab waits for a
 * tab's list to show its rows plus a loading footer. open taps a row, checks the order number the
 * detail screen received and waits for the merchant name to show. Each test logs in a different
 * member, so the orders lists don't mix.
 */
package com.norberen.jiayu.activity.order;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.activity.EvaluateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Started as the "my orders" tile starts it (no extras); a tall screen shows every row. */
@Config(qualifiers = "h2000dp")
public class MyOrderActivityTest extends AppTest {
    /**
     * Set only by start(); tab() and the tests read it, so start must come first.
     */
    private MyOrderActivity orders;

    /** The member's bookings at 西湖车美汇, made through the server as the booking screen makes them. */
    private JsonObject[] book(UserModel member, int count) throws Exception {
        // Each call adds one car for the member, and every order in the batch uses it.
        String car = server.store.insert("cars", JsonParser.parseString("{member_id: '" + member.id
                + "', brand_id: '4', carsview_id: '41', model_id: '411'}").getAsJsonObject()).get("id").getAsString();
        JsonObject[] booked = new JsonObject[count];
        for (int i = 0; i < count; i++) {
            Map<String, String> form = new HashMap<>();
            form.put("merchant_id", "1");
            form.put("cart_id", car);
            form.put("service_ids", "101");
            form.put("reach_time", "2030-05-01 10:00");
            // The form holds merchant, car, service id and reach time, and is posted with the
            // member's session id, as the booking screen sends it.
            JiaYuHttpClient.postHttp(server.url() + "/index.php/App/MemberOrder/submit_order", form, member.member_session_id);
            // The member's last order row is taken as the one just made, since insert appends.
            List<JsonObject> all = server.store.find("orders", o -> o.has("member_id") && o.get("member_id").getAsString().equals(member.id));
            booked[i] = all.get(all.size() - 1);
        }
        return booked;
    }

    private void start() {
        orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
    }

    /** The tab's list, once it shows its rows (and its footer). */
    private ListView tab(Class<? extends Fragment> type, int rows) {
        // A one-element array, because the lambda can't assign a local variable but can fill an
        // array slot.
        ListView[] list = new ListView[1];
        // The expected child count is rows + 1, because the loading footer is also a child of the
        // list. The first fragment of the given type whose list reaches that count wins.
        waitUntil(() -> orders.getSupportFragmentManager().getFragments().stream().filter(type::isInstance)
                .anyMatch(f -> (list[0] = (ListView) f.getView().findViewById(R.id.lv_myOrder)).getChildCount() == rows + 1));
        return list[0];
    }

    /** Taps the list's row: the detail screen it starts, once it shows the order. */
    private static <T extends Activity> T open(ListView list, int row, Class<T> type, JsonObject order, int name) {
        // performItemClick gets the row's view, position and id; Screens.next then returns the
        // activity that this click started.
        list.performItemClick(list.getChildAt(row), row, row);
        T screen = Screens.next(type);
        assertEquals(order.get("order_no").getAsString(), screen.getIntent().getStringExtra("ordNo"));
        waitUntil(() -> "西湖车美汇".equals(((TextView) screen.findViewById(name)).getText().toString()));
        return screen;
    }

    @Test
    public void anUnfinishedOrderIsConfirmedDoneThenCommentedAnotherCancelledWithAReason() throws Exception {
        JsonObject[] o = book(TestServer.login("13813000007"), 2);
        start();
        // Newest first: o[1] is row 0 and o[0] is row 1.
        ListView list = tab(UnfinishOrderFragment.class, 2); // newest first
        // Row 1 is o[0]. Its cancel button opens a dialog, and choosing item 1 sends that entry as
        // the cancel reason.
        list.getChildAt(1).findViewById(R.id.bt_Un_cancelOrder).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
        // o[0] is the store's own object, so the status and reason the server wrote show up here
        // without a reload.
        assertEquals("2 信息填写错误", o[0].get("status").getAsString() + " " + o[0].get("cancel_reason").getAsString());
        // After the cancel, two children remain: o[1]'s row and the footer.
        waitUntil(() -> list.getChildCount() == 2); // it leaves the list: the other order and the footer

        // Confirming the service on o[1] opens the comment screen with its order number and sets
        // the order's status to "1".
        list.getChildAt(0).findViewById(R.id.bt_Un_confirmService).performClick();
        Intent comment = Screens.nextIntent();
        assertEquals(EvaluateActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(o[1].get("order_no").getAsString(), comment.getStringExtra(EvaluateActivity.EVALUATE_DATA));
        assertEquals("1", o[1].get("status").getAsString());

        UnfinishOrderDetailActivity detail = open(list, 0, UnfinishOrderDetailActivity.class, o[1], R.id.tv_unOrderDetail_Name);
        // The detail screen builds the car line from the car's brand, series and model ids.
        assertEquals("车型:大众 朗逸 2016款 1.6L 自动舒适版", ((TextView) detail.findViewById(R.id.tv_unOrderDetail_car)).getText().toString());
    }

    @Test
    public void tappingTheListsFooterOpensNoOrder() throws Exception {
        book(TestServer.login("13813000009"), 1);
        start();
        ListView list = tab(UnfinishOrderFragment.class, 1);
        // Position 1 is the footer; the tap must start no activity.
        list.performItemClick(list.getChildAt(1), 1, 1); // the loading footer, after the one row
        assertNull(shadowOf(orders).getNextStartedActivity());
    }

    @Test
    public void completeAndFailedOrdersOpenTheirDetailScreensAndADoneOneIsDeleted() throws Exception {
        // o[0] and o[1] are set to status "1", and o[2] and o[3] to "2". The comment below marks
        // o[1] as commented, and the failed fields mark o[2] as a no-show.
        JsonObject[] o = book(TestServer.login("13813000008"), 4); // uncommented, commented, no-show, cancelled
        for (int i = 0; i < 4; i++) {
            o[i].addProperty("status", i < 2 ? "1" : "2");
        }
        o[1].addProperty("member_comment", "1");
        // The comment row is linked to o[1] by its order_no, which is how the completed-order
        // detail finds its text.
        JsonObject c = server.store.insert("comments", JsonParser.parseString("{merchant_id: '1', category_id: '5', star: '4.0', "
                + "content: '很满意', addtime: '2030-05-01', pics: [], order_no: '" + o[1].get("order_no").getAsString() + "'}").getAsJsonObject());
        o[2].addProperty("failed", "1");
        o[2].addProperty("fail_content", "车主未到店");
        // The picture entries hold "$SERVER"; the assertion at the end expects the server's real
        // address in its place.
        o[2].add("pics", JsonParser.parseString("[{hs: '$SERVER/img/shop_a.png', hb: '$SERVER/img/shop_a.png'}]"));
        try {
            start();
            orders.findViewById(R.id.bt_completeOrder).performClick();
            // Two completed orders, newest first: row 0 is o[1] (commented) and row 1 is o[0] (not
            // yet commented), and each opens a different detail screen.
            ListView complete = tab(CompleteOrderFragment.class, 2);
            open(complete, 1, CompleteUnCommentOrderDetailActivity.class, o[0], R.id.tv_comUnComOrder_Name);
            CompleteOrderDetailActivity done = open(complete, 0, CompleteOrderDetailActivity.class, o[1], R.id.tv_comComentOrder_Name);
            assertEquals("很满意", ((TextView) done.findViewById(R.id.tv_comComent_useContent)).getText().toString());
            done.findViewById(R.id.bt_comComentDetail_delete).performClick();
            // The delete asks for confirmation; only the positive button sends the request that
            // sets deleted to "1".
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> "订单删除成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("1", o[1].get("deleted").getAsString());

            orders.findViewById(R.id.bt_failOrder).performClick();
            ListView failed = tab(FailOrderFragment.class, 2);
            // Row 0 is o[3], the plainly cancelled order, and row 1 is o[2], the no-show, which
            // opens the broken-contract screen.
            open(failed, 0, FialOrderDetailActivity.class, o[3], R.id.tv_failOffOrder_Name);
            BreakContractFailOrderActivity broken = open(failed, 1, BreakContractFailOrderActivity.class, o[2], R.id.tv_BreakContract_Name);
            assertEquals("车主未到店", ((TextView) broken.findViewById(R.id.tv_BreakContract_Complaints)).getText().toString());
            GridView photos = (GridView) broken.findViewById(R.id.gv_BreakContract_image);
            assertEquals(1, photos.getCount());
            assertEquals(server.url() + "/img/shop_a.png", photos.getItemAtPosition(0));
        } finally {
            // Only the comment is removed; the orders stay, but they belong to a member no other
            // test here logs in.
            server.store.table("comments").remove(c);
        }
    }
}
