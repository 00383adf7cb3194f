/*
 * Tests the questions screen, its category tabs, the search screen and asking a question.
 * firstTabWithSixteenQuestions seeds sixteen questions, one more than a page of fifteen, and
 * returns the tab fragment for category 1. The paging tests call the fragment's scroll callbacks
 * directly to ask for the next page. The refresh test reaches the SwipeRefreshLayout listener by
 * reflection. The list counts one extra row, so row counts are taken as getCount() - 1.
 */
package com.norberen.jiayu.activity.question_and_answer;

import static com.norberen.jiayu.activity.question_and_answer.Qa.text;
import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.norberen.jiayu.fragment.QuestionInfoFragment;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The questions screen, started as the home page (HomePagerFragment) starts it, with no extras. */
public class QuestionAndAnswerActivityTest extends AppTest {

    @Test
    public void eachCategoryTabListsItsQuestionsFifteenAPageAndRefreshes() throws Exception {
        QuestionInfoFragment[] tab = { firstTabWithSixteenQuestions("13815000001") };
        ListView list = (ListView) tab[0].getView().findViewById(R.id.list_question_info);
        // The list carries one extra row past the questions, the footer later tapped at position
        // 15, so fifteen questions give a count of 16.
        waitUntil(() -> list.getCount() - 1 == 15);
        // Questions are listed newest first, so the sixteenth stored question is row 0.
        assertEquals("第16问", text(list, 0, R.id.ques_detail));

        // Reports positions 1 to 15 of 16 as visible, which puts the last row on screen. Going
        // idle then asks for the next page.
        tab[0].onScroll(list, 1, 15, 16);
        tab[0].onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> list.getCount() - 1 > 15);
        // The second page appends the remaining question after the first fifteen, so the oldest
        // one lands at row 15.
        assertEquals("第1问", text(list, 15, R.id.ques_detail));

        Qa.question(server, "102", "1", "刷新后的问题");
        // SwipeRefreshLayout has no getter for its refresh listener, so its private mListener
        // field is read by reflection to trigger a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab[0].getView().findViewById(R.id.refreshable_view))).onRefresh();
        waitUntil(() -> "刷新完成".equals(ShadowToast.getTextOfLatestToast()));
        // A refresh reloads just the first page, so the count drops back to 15 and the newly added
        // question is on top.
        assertEquals(15, list.getCount() - 1);
        assertEquals("刷新后的问题", text(list, 0, R.id.ques_detail));
    }

    @Test
    public void tappingTheLoadingFooterWhileTheNextPageLoadsOpensNothing() throws Exception {
        QuestionInfoFragment[] tab = { firstTabWithSixteenQuestions("13815000003") };
        ListView list = (ListView) tab[0].getView().findViewById(R.id.list_question_info);
        waitUntil(() -> list.getCount() - 1 == 15);

        tab[0].onScroll(list, 1, 15, 16);
        tab[0].onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Tapping the loading footer at position 15 while the next page is still on its way must
        // start no activity. The wait below lets that page finish before checking.
        list.performItemClick(list.getAdapter().getView(15, null, list), 15, 15);
        waitUntil(() -> list.getCount() - 1 > 15);
        assertNull(shadowOf(tab[0].getActivity()).getNextStartedActivity());
    }

    @Test
    public void theSearchFindsQuestionsAsYouTypeAndAsksANewOne() throws Exception {
        UserModel me = TestServer.login("13815000002");
        // The question title and the search text share a token unlikely to match other questions.
        // The one answer seeded here is what the search row shows.
        Qa.answer(server, Qa.question(server, "102", "2", "刹车片多久换15002"), "103", "0", "0", "三万公里左右");
        QuestionAndAnswerActivity qa = Robolectric.buildActivity(QuestionAndAnswerActivity.class).setup().get();
        qa.findViewById(R.id.bt_qa_search).performClick();
        QAndASearchActivity search = Screens.next(QAndASearchActivity.class);

        ((EditText) search.findViewById(R.id.box_text)).setText("15002");
        ListView list = (ListView) search.findViewById(R.id.search_listview);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("三万公里左右", text(list, 0, R.id.search_down_text));

        search.findViewById(R.id.search_add_question).performClick();
        AddQuestionActivity ask = Screens.next(AddQuestionActivity.class);
        Spinner category = (Spinner) ask.findViewById(R.id.sp_question_category);
        waitUntil(() -> category.getAdapter() != null);
        // Spinner position 1 is stored as pid "2", the check below.
        category.setSelection(1);
        ((EditText) ask.findViewById(R.id.et_question_title)).setText("磨合期注意什么15002");
        ask.findViewById(R.id.bt_add_question_submit).performClick();
        waitUntil(ask::isFinishing);
        JsonObject q = server.store.first("questions", "title", "磨合期注意什么15002");
        assertEquals("2", q.get("pid").getAsString());
        assertEquals(me.id, q.get("system_user_id").getAsString());
    }

    /** Logs in, stores 16 questions of category 1 and opens the questions screen at that tab. */
    private QuestionInfoFragment firstTabWithSixteenQuestions(String phone) throws Exception {
        TestServer.login(phone);
        // Sixteen questions fill one page of fifteen and leave one for the next page.
        for (int i = 1; i <= 16; i++) {
            Qa.question(server, "101", "1", "第" + i + "问");
        }
        QuestionAndAnswerActivity qa = Robolectric.buildActivity(QuestionAndAnswerActivity.class).setup().get();
        QuestionInfoFragment[] tab = new QuestionInfoFragment[1];
        waitUntil(() -> {
            for (Fragment f : qa.getSupportFragmentManager().getFragments()) {
                // Keeps the fragment whose "text" argument is "1". It reads getArguments() on
                // every fragment, so each fragment there needs arguments.
                tab[0] = "1".equals(f.getArguments().getString("text")) ? (QuestionInfoFragment) f : tab[0];
            }
            return tab[0] != null;
        });
        return tab[0];
    }
}
