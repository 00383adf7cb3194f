/*
 * Checks the credit record screen, which fetches the member's orders with the program's login. The
 * order helper puts complete order rows straight into the store, skipping the booking endpoint.
 * start builds the activity and waits for either enough rows or a toast, so the same helper serves
 * the logged-in test, which gets rows, and the logged-out test, which gets only the server's
 * refusal.
 */
package com.norberen.jiayu.activity.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norberen.jiayuclient.Screens.waitUntil;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The other version's honesty record, through its Volley layer, with the program's login. */
public class CreditRecordActivityTest extends AppTest {

    /**
     * total_price is stored as a string and real_price and reduce_price as numbers; the row's
     * total label is built from total_price.
     */
    private void order(UserModel member, String orderNo, String status, String failed) {
        JsonObject o = new JsonObject();
        o.addProperty("member_id", member.id);
        o.addProperty("order_no", orderNo);
        o.addProperty("status", status);
        o.addProperty("failed", failed);
        o.addProperty("deleted", "0");
        o.addProperty("merchant_name", "洁净洗车");
        o.addProperty("header", server.url() + "/img/shop_a.png");
        o.addProperty("addtime", "2016-05-01 10:00");
        o.addProperty("service_name", "精致洗车");
        o.addProperty("total_price", "30.00");
        o.addProperty("real_price", 30);
        o.addProperty("reduce_price", 0);
        server.store.insert("orders", o);
    }

    /**
     * The ListView comes back through the array argument, because the method already returns the
     * activity.
     */
    private CreditRecordActivity start(ListView[] list, int rows) {
        CreditRecordActivity activity = Robolectric.buildActivity(CreditRecordActivity.class).setup().get();
        list[0] = (ListView) activity.findViewById(R.id.list_record);
        // The wait ends either when rows are loaded or when any toast appears. Without the toast
        // condition, a refused load, which adds no rows, would keep the wait going.
        waitUntil(() -> list[0].getAdapter().getCount() >= rows || ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void theLoggedInMembersOrdersMakeTheRecord() throws Exception {
        UserModel member = TestServer.login("13812000021");
        order(member, "A1001", "1", "0");
        order(member, "A1002", "2", "1");

        ListView[] list = new ListView[1];
        CreditRecordActivity activity = start(list, 2);

        // The first order (status "1", failed "0") counts as finished and the second (status "2",
        // failed "1") as a breach, so the rate is 1 of 2, or 50%.
        assertEquals("您当前完成1个订单，违约1次。诚信度50%",
                ((TextView) activity.findViewById(R.id.appraisal_name)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_record)).getText().toString());
        assertEquals(2, list[0].getAdapter().getCount());
        // The row is built straight from the adapter, without layout. Both rows have the same
        // addtime, and the one inserted later (A1002) comes first.
        View newest = list[0].getAdapter().getView(0, null, list[0]);
        assertEquals("洁净洗车", ((TextView) newest.findViewById(R.id.tv_credit_one)).getText().toString());
        assertEquals("订单号：A1002", ((TextView) newest.findViewById(R.id.tv_credit_two)).getText().toString());
        assertEquals("合计：￥30.00", ((TextView) newest.findViewById(R.id.tv_credit_total)).getText().toString());
    }

    @Test
    public void loggedOutTheServersRefusalIsShown() {
        ListView[] list = new ListView[1];
        // No member is logged in, so two rows are never loaded and the wait ends on the refusal
        // toast.
        start(list, 1);

        assertTrue(ShadowToast.showedToast("登录已失效，请重新登录"));
        assertEquals(0, list[0].getAdapter().getCount());
    }
}
