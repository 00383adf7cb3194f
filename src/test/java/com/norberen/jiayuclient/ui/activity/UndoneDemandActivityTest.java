/*
 * Tests the path from a released demand to a chosen merchant. quoted releases a demand through
 * Demands and has two merchants quote on it. merchants waits until the pull list holds the header
 * rows and both merchants, and orders reads a demand's orders from the stub store. The first test
 * replays the stored pushes to the home page so its quote prompt updates, accepts merchant 1 from
 * the list and checks the order and demand status. The second opens a quote's detail, submits it,
 * and checks that a quote screen still open on another merchant is refused.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class UndoneDemandActivityTest extends AppTest {

    /** An open demand that merchants 1 (80 + 120 yuan) and 2 (90 yuan, subject 10 not offered) quoted for. */
    private static JsonObject quoted(UserModel user) throws Exception {
        JsonObject demand = Demands.release(user);
        // Prices and times are comma lists, one entry per subject in the demand's order; -1 in
        // both marks the subject merchant 2 does not offer, and the last argument is the
        // merchant's remark.
        Demands.quote("13900000001", demand, "80,120", "30,60", "");
        Demands.quote("13900000002", demand, "90,-1", "1440,-1", "送玻璃水");
        return demand;
    }

    /** The quoting merchants' rows follow the pull header and the demand's own header. */
    private static ListView merchants(UndoneDemandActivity undone) {
        ListView list = ((PullToRefreshListView) undone.findViewById(R.id.rlv)).getRefreshableView();
        waitUntil(() -> list.getChildCount() >= 4);
        return list;
    }

    private static List<JsonObject> orders(JsonObject demand) throws Exception {
        // Orders are matched on demand_id by comparing the JSON elements themselves, so both rows
        // must hold the id with the same JSON type.
        return TestServer.start().store.find("orders", o -> o.get("demand_id").equals(demand.get("id")));
    }

    @Test
    public void theHomePromptCountsTheQuotesAndItsTileListsTheMerchantsOneOfWhomIsAccepted() throws Exception {
        UserModel user = TestServer.login("13807000501");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        JsonObject demand = quoted(user);
        // Each push addressed to this member is rebroadcast with its extra JSON; idling the looper
        // afterwards lets the prompt update before it is read.
        for (JsonObject push : TestServer.start().store.find("pushes", p -> p.get("alias").getAsString().equals(user.jid))) {
            home.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED) // as JPush delivers it
                    .putExtra(JPushInterface.EXTRA_EXTRA, push.get("extra").toString()));
        }
        shadowOf(Looper.getMainLooper()).idle();
        TextView prompt = home.findViewById(R.id.tvQuoteCount);
        assertEquals("您有2个商家报价", prompt.getText().toString());

        home.findViewById(R.id.rlPullRequest).performClick();
        UndoneDemandActivity undone = Screens.next(UndoneDemandActivity.class);
        ListView list = merchants(undone);
        List<String> texts = Screens.texts(undone);
        // ¥200 is merchant 1's total of 80 plus 120; merchant 2 shows only its one priced subject,
        // ¥90.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("精致洗车、更换机油", "26-12-20 10:30",
                "西湖车美汇", "¥200", "2.53km", "上城汽车服务中心", "¥90", "3.74km")));
        // Child 2 is merchant 1's row, after the pull header and the demand header.
        list.getChildAt(2).findViewById(R.id.tvAccept).performClick();
        waitUntil(undone::isFinishing);
        assertEquals(undone.getString(R.string.confirm_demand_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", orders(demand).get(0).get("merchant_id").getAsString());
        // Accepting sets demand_status to 1, and the home prompt returns to its default text.
        assertEquals("1", TestServer.start().store.first("demands", "id", demand.get("id").getAsString()).get("demand_status").getAsString());
        assertEquals(home.getString(R.string.pull_request), prompt.getText().toString());
    }

    @Test
    public void aQuoteShowsEachSubjectsTimeAndPriceAndChoosingThisMerchantMakesTheOnlyOrder() throws Exception {
        JsonObject demand = quoted(TestServer.login("13807000502"));
        UndoneDemandActivity undone = Demands.fromHomeTile(UndoneDemandActivity.class);
        ListView list = merchants(undone);
        // Position 3 is merchant 2's row.
        list.performItemClick(list.getChildAt(3), 3, 0);
        QuotePriceDetailActivity quote = Screens.next(QuotePriceDetailActivity.class);
        waitUntil(() -> Screens.texts(quote).contains("送玻璃水"));
        String texts = String.join("|", Screens.texts(quote));
        // Texts are joined with | so adjacency can be checked; the time 1440 shows as 1天 and the
        // unoffered subject as 项目已下架.
        for (String shown : Arrays.asList("上城汽车服务中心", "精致洗车|1天|90.00|更换机油|项目已下架", "¥90.00", "左前门有划痕|3''|商家备注|送玻璃水")) {
            assertTrue(texts, texts.contains(shown));
        }
        QuotePriceDetailActivity other = Robolectric.buildActivity(QuotePriceDetailActivity.class,
                new Intent(quote.getIntent()).putExtra(QuotePriceDetailActivity.MERCHANT_ID, "1")).setup().get();
        waitUntil(() -> Screens.texts(other).contains("西湖车美汇"));

        quote.findViewById(R.id.tv_submit).performClick();
        // Submitting finishes both the quote screen and the list behind it.
        waitUntil(() -> quote.isFinishing() && undone.isFinishing());
        assertEquals("送玻璃水", orders(demand).get(0).get("merchant_remark").getAsString());
        // a quote screen still open on another merchant: the server refuses a second choice
        other.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> "需求状态不允许此操作".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(other.isFinishing());
        // The refused submit leaves its screen open and makes no second order.
        assertEquals(1, orders(demand).size());
    }
}
