/*
 * Builds a member's home page as another member sees it and checks it end to end. One post and one
 * question are seeded for the owner, then a second member logs in and opens the page by sUserId.
 * The test waits for the posts header, then follows and unfollows while checking the fan count and
 * button label. Finally it switches tabs to load the questions header and checks the extras of the
 * chat intent.
 */
package com.norberen.jiayu.activity.question_and_answer;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.norberen.jiayu.activity.chat.ChatActivity;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PersonalHomePagerActivityTest extends AppTest {

    @Test
    public void aMembersPageShowsTheirPostsAndQuestionsAndCanBeFollowedAndChattedWith() throws Exception {
        UserModel owner = TestServer.login("13815000020");
        Qa.post(server, owner.id, "今天保养了");
        Qa.question(server, owner.id, "1", "机油怎么选");
        // Logging in as a second member makes follow and chat apply to someone other than the
        // page's owner.
        TestServer.login("13815000021");

        // As a question's or an answer's avatar opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomePagerActivity.class).putExtra("sUserId", owner.id);
        PersonalHomePagerActivity page = Robolectric.buildActivity(PersonalHomePagerActivity.class, intent).setup().get();
        TextView fans = (TextView) page.findViewById(R.id.tv_perHome_fanse);
        Button follow = (Button) page.findViewById(R.id.bt_perHome_attention);
        // dynimacFragment is created asynchronously, so it is checked for null before its header
        // text is read.
        waitUntil(() -> page.dynimacFragment != null && "所有动态(1)".equals(page.dynimacFragment.hTextView.getText().toString()));
        assertEquals(owner.name, Qa.text(page.getWindow().getDecorView(), R.id.tv_perHomeNick));
        assertEquals("粉丝 0", fans.getText().toString());
        assertEquals("+关注", follow.getText().toString());

        follow.performClick();
        // The button label changes first; the fan count is asserted only after it, once the follow
        // has been applied.
        waitUntil(() -> "已关注".equals(follow.getText().toString()));
        assertEquals("粉丝 1", fans.getText().toString());
        follow.performClick();
        // A second click undoes the follow, so the fan count goes back to 0 and the label returns
        // to its starting text.
        waitUntil(() -> "粉丝 0".equals(fans.getText().toString()));
        assertEquals("+关注", follow.getText().toString());

        // Switches to the dynamic tab and then to the questions tab, which makes answerFragment
        // load and set its header.
        page.findViewById(R.id.bt_dynamic).performClick();
        page.findViewById(R.id.bt_requestAnswer).performClick();
        waitUntil(() -> "所有提问(1)".equals(page.answerFragment.tvHeader.getText().toString()));

        page.findViewById(R.id.bt_perHome_chat).performClick();
        Intent chat = Screens.nextIntent();
        // The chat screen gets the owner's id as "jid", plus the name and header from the owner's
        // UserModel.
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(owner.id, chat.getStringExtra("jid"));
        assertEquals(owner.name, chat.getStringExtra("name"));
        assertEquals(owner.header, chat.getStringExtra("header"));
    }
}
