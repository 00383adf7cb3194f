/*
 * Opens merchant 1's homepage through open, switches to its services tab and taps the first
 * service to reach its detail screen. The test checks the subject id passed in the intent, the
 * shown name, time, description and single banner. It then works out from the stub store which
 * comment of that service's category is newest, waits for it to appear, and checks that another
 * service's comment does not.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;

import org.junit.Test;

import java.util.Comparator;

public class SubjectDetailActivityTest extends MerchantScreens {

    @Test
    public void aServiceOnTheHomepageOpensWithItsDetailAndComments() throws Exception {
        TestServer.login("13805000005");
        MerchantHomepageActivity home = open("1");
        home.findViewById(R.id.rbSubject).performClick();
        ListView subjects = (ListView) home.findViewById(R.id.lvSubjects);
        // The list fills asynchronously, so a row is clicked only once one is laid out.
        waitUntil(() -> subjects.getChildCount() > 0);
        subjects.getChildAt(0).findViewById(R.id.llSubject).performClick();

        SubjectDetailActivity detail = Screens.next(SubjectDetailActivity.class);
        assertEquals("101", detail.getIntent().getStringExtra(SubjectDetailActivity.BUNDLE_KEY_SUBJECT_ID));
        waitUntil(() -> text(detail, R.id.tvSubjectName).equals("精致洗车"));
        assertEquals("30", text(detail, R.id.tvTimeCoast));
        assertEquals("车身、轮毂、脚垫清洗。", text(detail, R.id.tvSubjectDetail));
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vpBanner)).getAdapter().getCount());
        String category = server.store.first("services", "id", "101").get("category_id").getAsString();
        // Comments belong to a service through the merchant id and the service's category id; the
        // newest is picked by comparing addtime as strings.
        String newest = server.store.find("comments", c -> c.get("merchant_id").getAsString().equals("1")
                && c.get("category_id").getAsString().equals(category)).stream()
                .max(Comparator.comparing((JsonObject c) -> c.get("addtime").getAsString())).get().get("content").getAsString();
        waitUntil(() -> Screens.texts(detail).contains(newest)); // this service's comments, newest first
        assertFalse(Screens.texts(detail).contains("效果不错，等得有点久。")); // another service's
    }
}
