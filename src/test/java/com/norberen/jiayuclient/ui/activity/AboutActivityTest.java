/*
 * Reaches the About screen through the settings screen and checks each of its entries: the version
 * text and the terms (which the login screen also opens), the contact-us chat, and feedback. Each
 * test uses its own mobile number, so the server-side records of one test cannot satisfy another.
 * The feedback test reads the stub server's feedback table both before and after submitting.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.controller.UserController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AboutActivityTest extends AppTest {

    /**
     * Opens the settings screen for this mobile, taps its About row and returns the AboutActivity
     * that the tap launched.
     */
    private AboutActivity openAbout(String mobile) throws Exception {
        SystemSettingsActivityTest.openSettings(mobile).findViewById(R.id.llAbout).performClick();
        return Screens.next(AboutActivity.class);
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTermsWhichLoginOpensToo() throws Exception {
        AboutActivity about = openAbout("13811000003");
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.tvVersionInfo)).getText().toString());
        about.findViewById(R.id.llTermsOfService).performClick();
        assertTrue(Screens.texts(Screens.next(TermsActivity.class)).contains("服务条款"));

        // The tips text on the login screen must lead to the same terms screen.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tvTips).performClick();
        Screens.next(TermsActivity.class);
    }

    @Test
    public void contactUsOpensTheChatWithTheServiceMember() throws Exception {
        openAbout("13811000004").findViewById(R.id.llContactUs).performClick();
        Screens.next(ContactActivity.class).findViewById(R.id.tvChat).performClick();

        TextView title = (TextView) Screens.next(ChatActivity.class).findViewById(R.id.tvTitle);
        // The chat title is filled in later, so the test waits for the service member's title
        // instead of reading it at once.
        waitUntil(() -> "在线客服".equals(title.getText().toString()));
    }

    @Test
    public void theFeedbackIsStoredOnTheServerAndAnEmptyOneRefused() throws Exception {
        openAbout("13811000005").findViewById(R.id.llFeedbacek).performClick();
        FeedBackActivity feedback = Screens.next(FeedBackActivity.class);
        // The member id is the key that the stub server files feedback under.
        String member = UserController.getInstance().getUserInfo(feedback).id;
        feedback.findViewById(R.id.tvRight).performClick();
        // An empty submission is refused three ways: a toast, the screen stays open, and no
        // feedback row exists.
        assertEquals(feedback.getString(R.string.valid_feedback_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertNull(server.store.first("feedback", "member_id", member));

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("洗车排队太久");
        feedback.findViewById(R.id.tvRight).performClick();
        // The screen finishes only after the server has accepted the feedback, so waiting here
        // also waits for the request.
        waitUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.toast_feedback_success), ShadowToast.getTextOfLatestToast());
        assertEquals("洗车排队太久", server.store.first("feedback", "member_id", member).get("content").getAsString());
    }
}
