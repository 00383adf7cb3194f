/*
 * Checks a booking from start to finish. A service checklist fragment for one merchant is built
 * inside a bare host activity, and two of its three services are ticked. The summary screen is
 * then started with the extras it reads: merchant, time, car model, the member's new car id, the
 * ticked ids joined with commas, and the chosen items. Submitting the summary must create an order
 * row whose status, service names, total, reach time and remark match what was entered.
 */
package com.norberen.jiayu.activity.merchant;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayu.fragment.MerchantInfoSerItemFragment;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The services ticked on a merchant's checklist, then the booking summary with the extras it reads
 * (neither has a caller), submitted to the server.
 */
public class ReservationDetailsActivityTest extends AppTest {

    @Test
    public void theTickedServicesAreBookedAsAnUnfinishedOrder() throws Exception {
        UserModel member = TestServer.login("13813000005");
        // The car row belongs to the logged-in member; its generated id is sent as cart_id.
        JsonObject car = server.store.insert("cars", JsonParser.parseString("{member_id: '" + member.id
                + "', brand_id: '4', carsview_id: '41', model_id: '411'}").getAsJsonObject());
        // The fragment is built by its constructor and its view comes from createFView, with no
        // fragment manager involved. A plain Activity is enough to host that view.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MerchantInfoSerItemFragment checklist = new MerchantInfoSerItemFragment(host, "1", "1"); // 美容 at 西湖车美汇
        View view = checklist.createFView();
        host.setContentView(view);
        ListView list = (ListView) view.findViewById(R.id.lv_MerInfo_ItemListview);
        // The three rows appear only after the fragment's asynchronous load, so the checkboxes are
        // clicked only after this wait.
        waitUntil(() -> list.getChildCount() == 3);
        list.getChildAt(0).findViewById(R.id.cb_selecte).performClick();
        list.getChildAt(1).findViewById(R.id.cb_selecte).performClick();
        // getItemIdList lists the ticked ids in the order they were clicked: "101", then "102".
        assertEquals(Arrays.asList("101", "102"), checklist.getItemIdList());

        // serId is the id list joined with commas, "101,102". The selected items are copied into
        // an ArrayList, which is Serializable and so can go into the intent.
        Intent booking = new Intent(host, ReservationDetailsActivity.class).putExtra("merName", "西湖车美汇")
                .putExtra("merId", "1").putExtra("reachTime", "2030-05-01 10:00").putExtra("carModel", "大众 朗逸")
                .putExtra("cart_id", car.get("id").getAsString())
                .putExtra("serId", TextUtils.join(",", checklist.getItemIdList()))
                .putExtra("itemList", new ArrayList<>(checklist.getSelectItemList()));
        ReservationDetailsActivity summary = Robolectric.buildActivity(ReservationDetailsActivity.class, booking).setup().get();
        // The summary is expected to show both service names, their total of 210 and the duration.
        assertTrue(Screens.texts(summary).containsAll(Arrays.asList("精致洗车", "打蜡抛光", "210", "2小时")));
        ((EditText) summary.findViewById(R.id.et_reservation_memNote)).setText("下午到");
        summary.findViewById(R.id.bt_Reservation_ok).performClick();
        waitUntil(() -> "预约成功！".equals(ShadowToast.getTextOfLatestToast()));

        // This member logged in only for this test, so the first order row with their id is the
        // one just submitted.
        JsonObject order = server.store.first("orders", "member_id", member.id);
        assertEquals("0 精致洗车、打蜡抛光 210 2030-05-01 10:00 下午到", String.join(" ", order.get("status").getAsString(),
                order.get("service_name").getAsString(), order.get("total_price").getAsString(),
                order.get("reach_time").getAsString(), order.get("member_remark").getAsString()));
    }
}
