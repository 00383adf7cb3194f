/*
 * Uses the chat screen between two members on the chat server. The other member's own client
 * queues the bodies it receives. The first test sends an empty text, a face plus text, a voice
 * note and a camera picture, has the other member answer, and sends two more texts. It then
 * reopens the chat, expects the latest five messages, and pulls to refresh to load the sixth. The
 * second test sends a message from a third member while the chat is open and checks that it is
 * stored under that sender, not shown in the open chat.
 */
package com.norberen.jiayu.activity.chat;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.norberen.jiayu.activity.chat.tools.ChatMsgEntity;
import com.norberen.jiayu.activity.chat.tools.SQLiteHelper;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.utils.encode.Base64;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The other version's chat screen, between the member and another member, through the chat server. */
public class ChatActivityTest extends ChatAppTest {

    /**
     * Dispatches a motion event at x=50 and the given y, with both event times zero and no meta
     * state.
     */
    private static void touch(View view, int action, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
    }

    /**
     * Opens the chat with the jid, name and header extras the screen reads for the other member.
     */
    private static ChatActivity open(UserModel other) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("jid", other.id).putExtra("name", other.name).putExtra("header", other.header);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void textVoiceAndPictureReachTheOtherMemberAndTheHistoryPages() throws Exception {
        UserModel other = otherMember("13816000011");
        // The order matters: otherMember binds the chat service while logged out, and the member's
        // login after it is what the service logs in to the chat server.
        UserModel me = TestServer.login("13816000012");
        chatOf(me);
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        XMPPConnection phone = phone(other, received);
        ChatActivity chat = open(other);
        ListView list = (ListView) chat.findViewById(R.id.listview_chat);

        // an empty text is not sent
        chat.findViewById(R.id.btn_send_chat).performClick();
        assertTrue(ShadowToast.showedToast("请输入发送内容"));

        // text with an emoji
        chat.findViewById(R.id.btn_face_chat).performClick();
        GridView faces = (GridView) chat.findViewById(R.id.gv_chatExpression);
        // Clicks position 13 of the face grid. Its tag goes into the input field, so the body sent
        // holds the text type tag, the face tag, and the appended character.
        faces.performItemClick(null, 13, 13);
        ((EditText) chat.findViewById(R.id.et_sendmessage_chat)).append("好");
        chat.findViewById(R.id.btn_send_chat).performClick();
        // poll returns null if nothing arrives within ten seconds, so a missing message fails the
        // equals.
        assertEquals("[--text--][真棒]好", received.poll(10, SECONDS));

        // a voice note: held down, recorded, let go
        chat.findViewById(R.id.btn_send_voice).performClick();
        View record = chat.findViewById(R.id.bt_record_voice);
        touch(record, MotionEvent.ACTION_DOWN, 10);
        // The recorder is private to the screen, so it is read by reflection to find the file it
        // records to.
        MediaRecorder recorder = ReflectionHelpers.getField(chat, "mRecorder");
        byte[] amr = "#!AMR\n voice".getBytes("UTF-8");
        // Robolectric's recorder writes nothing, so the test writes known bytes to the output path
        // and compares them after sending.
        Files.write(Paths.get(shadowOf(recorder).getOutputPath()), amr);
        // Robolectric's media player needs media info for any source it prepares. This gives every
        // source a duration of 2600 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2600, 0));
        touch(record, MotionEvent.ACTION_UP, 10);
        String voice = received.poll(10, SECONDS);
        // Drops the 11-character type tag at the start of the body and decodes the rest, which
        // must match the bytes written to the recording.
        assertArrayEquals(amr, Base64.decode(voice.substring(11)));

        // a picture from the camera, uploaded and sent as its address
        chat.findViewById(R.id.iv_chatCamera).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Sends the camera a result of a 40×30 bitmap in the data extra, in place of a photo.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        waitUntil(() -> ShadowToast.showedToast("图片已发送"));
        String picture = received.poll(10, SECONDS);
        // The picture is uploaded before it is sent, so its body is the type tag followed by an
        // address under the test server's /img/ path.
        assertTrue(picture, picture.startsWith("[--image--]" + server.url() + "/img/"));

        // the other member answers while the chat is open
        phone.getChatManager().createChat(me.id + "@im.example", null).sendMessage("[--text--]收到");
        // Four rows: the face text, the voice note, the picture, and the answer just received.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        // Two more texts bring the stored conversation to six messages, one more than a reopened
        // chat first shows.
        for (String text : new String[]{"五", "六"}) {
            ((EditText) chat.findViewById(R.id.et_sendmessage_chat)).setText(text);
            chat.findViewById(R.id.btn_send_chat).performClick();
        }
        chat.finish();

        // opened again: the latest five, and the older one on a pull
        ChatActivity again = open(other);
        ListView history = (ListView) again.findViewById(R.id.listview_chat);
        // A reopened chat loads only the latest five of the six stored messages.
        assertEquals(5, history.getAdapter().getCount());
        // The pull is accepted only with the list at its top, so the list is scrolled there and
        // the main looper run before the touch.
        history.setSelection(0);
        ShadowLooper.idleMainLooper();
        SwipeRefreshLayout pull = (SwipeRefreshLayout) again.findViewById(R.id.rv_chat_refreshable_view);
        touch(pull, MotionEvent.ACTION_DOWN, 10);
        touch(pull, MotionEvent.ACTION_MOVE, 40);
        // Moving from y=10 to 600 pulls well beyond the refresh trigger, so letting go starts the
        // refresh.
        touch(pull, MotionEvent.ACTION_MOVE, 600);
        touch(pull, MotionEvent.ACTION_UP, 600);
        assertTrue(pull.isRefreshing());
        // the end of the spinner's animation, which Android's drawing tells the spinner
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(pull, "mCircleView"), "onAnimationEnd");
        // The refresh adds the one older message to the five already shown.
        waitUntil(() -> history.getAdapter().getCount() == 6);
        // The oldest message is now first. As the sender's stored copy, its content has no type
        // tag.
        assertEquals("[真棒]好", ((ChatMsgEntity) history.getAdapter().getItem(0)).getContent());
    }

    /**
     * A message from a third member, while the chat with another member is open, must be stored as
     * an unread message from that sender and not appear in the open chat's list.
     */
    @Test
    public void aMessageFromAnotherMemberIsKeptUnderItsSenderWhileAChatIsOpen() throws Exception {
        // The sender is logged in and out only so that an account exists on the server before
        // otherMember binds the chat service.
        UserModel sender = TestServer.login("13816000013");
        UserController.getInstance().logout(RuntimeEnvironment.getApplication());
        UserModel other = otherMember("13816000014");
        UserModel me = TestServer.login("13816000015");
        chatOf(me);
        ChatActivity chat = open(other);
        phone(sender, new LinkedBlockingQueue<>()).getChatManager().createChat(me.id + "@im.example", null)
                .sendMessage("[--text--]我是别人");
        SQLiteHelper db = new SQLiteHelper(chat);
        // Polls the unread count, because the chat thread stores the message some time after it
        // arrives.
        waitUntil(() -> db.getUncheckedMessageNum(db.getWritableDatabase(), me.id, sender.id) == 1);
        assertEquals("[--text--]我是别人", db.getLastMessage(db.getWritableDatabase(), me.id, sender.id).getContent());
        // Nothing is stored between the member and the member whose chat is open, so the third
        // member's message went only under its sender.
        assertEquals(0, db.getMessageList(db.getWritableDatabase(), me.id, other.id, 0, 5).size());
        assertEquals(0, ((ListView) chat.findViewById(R.id.listview_chat)).getAdapter().getCount());
    }
}
