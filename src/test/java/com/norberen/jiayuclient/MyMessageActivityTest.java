/*
 * Seeds the stub backend with four question-and-answer notices for one member, opens the message
 * screen as the personal page would, and checks each row's title and text against the reverse of
 * the order the notices were made, then that tapping the top row opens its question.
 */
package com.norberen.jiayuclient;

import static com.norberen.jiayu.activity.question_and_answer.Qa.answer;
import static com.norberen.jiayu.activity.question_and_answer.Qa.question;
import static com.norberen.jiayu.activity.question_and_answer.Qa.text;
import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norberen.jiayu.activity.question_and_answer.QAndADetailActivity;
import com.norberen.jiayuclient.persistence.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyMessageActivityTest extends AppTest {

    @Test
    public void theFourKindsOfQaNoticesShowNewestFirstAndOpenTheirQuestion() throws Exception {
        UserModel me = TestServer.login("13815000040");
        // First notice: member 102 answers the member's own question.
        answer(server, question(server, me.id, "1", "我的问题"), "102", "0", "0", "答一");
        String other = question(server, "101", "1", "别人的问题");
        String mine = answer(server, other, me.id, "0", "0", "我的回答");
        // Second notice: member 103 comments on the member's answer, whose id is passed as both
        // fourth and fifth arguments.
        answer(server, other, "103", mine, mine, "评二");
        String followed = question(server, "101", "2", "关注的问题");
        JsonObject follow = new JsonObject();
        follow.addProperty("member_id", me.id);
        follow.addProperty("issue_id", followed);
        // The follow row goes straight into the backend's table, so the next two notices concern a
        // followed question.
        server.store.insert("question_follows", follow);
        String a = answer(server, followed, "102", "0", "0", "答三");
        answer(server, followed, "103", a, a, "评四");

        // As the "me" page (PersonalFragment) starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class);
        ListView list = (ListView) Robolectric.buildActivity(MyMessageActivity.class, intent).setup().get().findViewById(R.id.answer_list_view);
        // The list fills after a background request, so the looper runs until all four rows are
        // in.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        String[] titles = {"老王评价了你关注的问题", "小雨回答了你关注的问题", "老王评价" + me.name + "的答案", "小雨回答" + me.name + "的问题"};
        String[] texts = {"评四", "答三", "评二", "答一"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], text(list, i, R.id.message_title));
            assertEquals(texts[i], text(list, i, R.id.message_detail));
        }

        // Row 0 holds the newest notice, the comment on the followed question, so the detail
        // screen must get that question's id.
        list.performItemClick(null, 0, 0);
        assertEquals(followed, Screens.next(QAndADetailActivity.class).getIntent().getStringExtra("id"));
    }
}
