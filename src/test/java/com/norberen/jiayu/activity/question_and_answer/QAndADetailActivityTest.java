/*
 * Tests the question-detail screen and the answer screen it leads to. Questions and answers are
 * seeded through Qa, and open() starts the detail screen by question id. open() also stores its
 * root view and answer list in fields that the tests read. Results of the screens it starts are
 * fed back by hand, and each check waits for the asynchronous load or post it depends on.
 */
package com.norberen.jiayu.activity.question_and_answer;

import static com.norberen.jiayu.activity.question_and_answer.Qa.text;
import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class QAndADetailActivityTest extends AppTest {
    /**
     * Set by open(), and shared by whichever test last opened a detail screen.
     */
    private View screen;
    private ListView answers;

    /** The question as a row of the questions list opens it. */
    private QAndADetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QAndADetailActivity.class).putExtra("id", id);
        QAndADetailActivity detail = Robolectric.buildActivity(QAndADetailActivity.class, intent).setup().get();
        screen = detail.getWindow().getDecorView();
        answers = (ListView) detail.findViewById(R.id.qanda_detail_list);
        // The adapter is set only when the answers arrive, so once it exists the list is safe to
        // read.
        waitUntil(() -> answers.getAdapter() != null);
        return detail;
    }

    @Test
    public void aQuestionShowsItsAnswersAndCanBeFollowed() throws Exception {
        TestServer.login("13815000010");
        String q = Qa.question(server, "101", "3", "打蜡有必要吗");
        // pid and root "0" make a top-level answer. The next answer replies to it with both set to
        // its id, and that reply is what row 0 shows under the first answer.
        String a = Qa.answer(server, q, "102", "0", "0", "有必要");
        Qa.answer(server, q, "103", a, a, "同意");
        QAndADetailActivity detail = open(q);

        assertEquals("打蜡有必要吗", text(screen, R.id.detail_qanda_content));
        assertEquals("分类：美容", text(screen, R.id.detail_qanda_type));
        assertEquals("小雨", text(answers, 0, R.id.name_qanda_list));
        assertEquals("老王回答小雨:同意", text(answers, 0, R.id.answer_detail_one));

        detail.findViewById(R.id.qanda_button_right).performClick();
        // The follow button toggles: the first tap makes the count 1 and the second brings it back
        // to 0 with the label reset.
        waitUntil(() -> "1人关注".equals(text(screen, R.id.detail_qanda_attent)));
        detail.findViewById(R.id.qanda_button_right).performClick();
        waitUntil(() -> "0人关注".equals(text(screen, R.id.detail_qanda_attent)));
        assertEquals("关注", text(screen, R.id.qanda_right_word));
    }

    @Test
    public void aMemberAnswersAndThenEditsTheirAnswer() throws Exception {
        UserModel me = TestServer.login("13815000011");
        QAndADetailActivity detail = open(Qa.question(server, "101", "2", "发动机异响"));

        detail.findViewById(R.id.qanda_button_left).performClick();
        AddAnswerActivity add = Screens.next(AddAnswerActivity.class);
        ((EditText) add.findViewById(R.id.et_add_answer)).setText("先查皮带");
        add.findViewById(R.id.add_ans_release).performClick();
        waitUntil(add::isFinishing);
        assertEquals(me.id, server.store.first("answers", "reply_content", "先查皮带").get("system_user_id").getAsString());

        // The detail screen learns about the new answer only through this result, built from the
        // add screen's own intent and result code. Until it arrives, the left button stays in its
        // unanswered state.
        shadowOf(detail).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        waitUntil(() -> "已回答".equals(text(screen, R.id.qanda_left_word)));
        detail.findViewById(R.id.qanda_button_left).performClick();
        // Once the member has answered, the same button opens the editor prefilled with their
        // answer, which the test waits for before changing it.
        AddAnswerActivity edit = Screens.next(AddAnswerActivity.class);
        EditText box = (EditText) edit.findViewById(R.id.et_add_answer);
        waitUntil(() -> "先查皮带".equals(box.getText().toString()));
        box.setText("先查皮带和轴承");
        edit.findViewById(R.id.add_ans_release).performClick();
        waitUntil(edit::isFinishing);
        // The edit keeps the answer tied to the same member.
        assertEquals(me.id, server.store.first("answers", "reply_content", "先查皮带和轴承").get("system_user_id").getAsString());
    }

    @Test
    public void moreOpensTheAnswerToLikeCollectAndReply() throws Exception {
        UserModel me = TestServer.login("13815000012");
        String q = Qa.question(server, "101", "4", "冬天怎么热车");
        String a = Qa.answer(server, q, "102", "0", "0", "怠速一分钟");
        open(q);
        // A freshly built row view is used just to reach its tv_More button, which opens the
        // answer screen for row 0.
        answers.getAdapter().getView(0, null, answers).findViewById(R.id.tv_More).performClick();
        CommentActivity comment = Screens.next(CommentActivity.class);
        View page = comment.getWindow().getDecorView();
        waitUntil(() -> "怠速一分钟".equals(text(page, R.id.tv_answerContent)));

        comment.findViewById(R.id.commentLaud).performClick();
        waitUntil(() -> "已有1点赞".equals(text(page, R.id.tv_commentLaud)));
        comment.findViewById(R.id.commentCollect).performClick();
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Collecting adds a favourites row whose obj_id is the answer id and whose member_id is
        // the logged-in member.
        assertEquals(me.id, server.store.first("favourites", "obj_id", a).get("member_id").getAsString());

        // The appraise button brings up the reply box; the text is then sent through btSend.
        comment.findViewById(R.id.commentApprasial).performClick();
        comment.etReply.setText("谢谢");
        comment.btSend.performClick();
        ListView replies = (ListView) comment.findViewById(R.id.lv_reply);
        waitUntil(() -> replies.getAdapter().getCount() == 1);
        // The reply is shown as the replier's name joined to the answered author's name and the
        // text.
        assertEquals(me.name + "回答小雨:谢谢", text(replies, 0, R.id.tv_replyContent));
    }

    @Test
    public void anAnswerReturnedToKeepsOneBottomBar() throws Exception {
        TestServer.login("13815000013");
        String q = Qa.question(server, "101", "4", "雨刮怎么换");
        String a = Qa.answer(server, q, "102", "0", "0", "买同款");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("id", a).putExtra("issue_id", q);
        // Starts the answer screen directly with the ids a row's tv_More would pass, so the test
        // keeps the controller and can drive the lifecycle.
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, intent).setup();
        View page = controller.get().getWindow().getDecorView();
        waitUntil(() -> "买同款".equals(text(page, R.id.tv_answerContent)));

        // Leaves the screen and returns to it. fl_bottomOprate must still hold one child
        // afterwards, not a second bottom bar.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ((FrameLayout) controller.get().findViewById(R.id.fl_bottomOprate)).getChildCount());
    }

    @Test
    public void anExpiredLoginOnAnAnswerLeadsToLoginAndAnEmptyReplyIsNotSent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("id", "1").putExtra("issue_id", "1");
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // Screens.next checks that the started activity is the login screen.
        Screens.next(LoginActivity.class);

        comment.btSend.performClick();
        assertEquals("评论内容不为空", ShadowToast.getTextOfLatestToast());
    }
}
