package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;

import org.junit.Test;

public class SubjectDetailActivityTest extends MerchantScreens {

    @Test
    public void aServiceOnTheHomepageOpensWithItsDetailAndComments() throws Exception {
        TestServer.login("13805000005");
        MerchantHomepageActivity home = open("1");
        home.findViewById(R.id.rbSubject).performClick();
        ListView subjects = (ListView) home.findViewById(R.id.lvSubjects);
        waitUntil(() -> subjects.getChildCount() > 0);
        subjects.getChildAt(0).findViewById(R.id.llSubject).performClick();

        SubjectDetailActivity detail = Screens.next(SubjectDetailActivity.class);
        assertEquals("101", detail.getIntent().getStringExtra(SubjectDetailActivity.BUNDLE_KEY_SUBJECT_ID));
        waitUntil(() -> text(detail, R.id.tvSubjectName).equals("精致洗车"));
        assertEquals("30", text(detail, R.id.tvTimeCoast));
        assertEquals("车身、轮毂、脚垫清洗。", text(detail, R.id.tvSubjectDetail));
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vpBanner)).getAdapter().getCount());
        assertTrue(Screens.texts(detail).contains("洗得很干净。"));
        assertFalse(Screens.texts(detail).contains("效果不错，等得有点久。")); // another service's
    }
}
