/*
 * Tests chat between two members. The first member's login puts that member on the stub server.
 * This device then chat-logs in as the second member, opens the first member's profile and starts
 * a chat. It sends text with an emoji, a picked photo and a voice note. The server must record one
 * push to the first member for each of the three messages. Logging in as the first member then
 * shows the three messages unread in the conversation with the sender.
 */
package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.Social;
import com.norberen.jiayuclient.TestServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

public class ChatActivityTest extends AppTest {

    @Test
    public void textWithAnEmojiAPictureAndAVoiceNoteReachTheOtherMembersConversation() throws Exception {
        StubServer server = TestServer.start();
        // The other member logs in on the server first. Only then does this device chat-login as
        // itself.
        String other = TestServer.login("13810000002").jid;
        String me = Social.chatLogin("13810000001").jid;
        Robolectric.buildActivity(PersonalInfoActivity.class, new Intent().putExtra("BUNDLE_KEY_TARGET_JID", other))
                .setup().get().findViewById(R.id.chChat).performClick();
        ChatActivity chat = Screens.next(ChatActivity.class);
        // The title shows the other member's mobile masked, which also shows that the conversation
        // has loaded.
        waitUntil(() -> Screens.texts(chat).contains("138****0002"));

        ((EditText) chat.findViewById(R.id.etContent)).setText("你好");
        chat.findViewById(R.id.ivEmoji).performClick();
        ((GridView) chat.findViewById(R.id.gvEmoji)).performItemClick(null, 0, 0);
        chat.findViewById(R.id.tvSend).performClick();
        chat.findViewById(R.id.ivPicture).performClick();
        // Supplies the picked photo result that sending a picture waits for.
        Social.pickPhoto(chat);
        // Pressing the record button starts recording into the file the screen chose.
        chat.findViewById(R.id.tvRecord).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Robolectric's recorder writes nothing: write the recording it was told to make.
        Field voiceFile = ChatActivity.class.getDeclaredField("mVoiceFile");
        voiceFile.setAccessible(true);
        // Five bytes are written, which is why the received file is 5 bytes long.
        Files.write(new File((String) voiceFile.get(chat)).toPath(), "#!AMR".getBytes());
        // Two seconds of simulated time pass between press and release, giving the voice note its
        // 2 s length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Releasing the button stops the recording and sends it.
        chat.findViewById(R.id.tvRecord).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // The other member is told through the program's push call, from this member.
        waitUntil(() -> server.store.find("pushes", p -> p.get("alias").getAsString().equals(other)).size() == 3);
        assertEquals(List.of("你好[开心] " + me, "[图片] " + me, "[语音] " + me), server.store.find("pushes",
                p -> p.get("alias").getAsString().equals(other)).stream().map(p -> p.getAsJsonObject("extra"))
                .map(e -> e.get("content").getAsString() + " " + e.get("from").getAsString()).collect(Collectors.toList()));

        // Logging in as the other member reads that member's side of the conversation with the
        // sender's jid.
        Social.chatLogin("13810000002");
        List<EMMessage> got = EMChatManager.getInstance().getConversation(me).getAllMessages();
        assertEquals(3, EMChatManager.getInstance().getConversation(me).getUnreadMsgCount());
        assertEquals("你好[开心]", ((TextMessageBody) got.get(0).getBody()).getMessage());
        assertTrue(((ImageMessageBody) got.get(1).getBody()).getRemoteUrl().endsWith(".png"));
        VoiceMessageBody voice = (VoiceMessageBody) got.get(2).getBody();
        // Both numbers are traced from above: 2 s from the idle time and 5 bytes from the written
        // file.
        assertEquals("2 s, 5 bytes", voice.getLength() + " s, " + new File(voice.getFileName()).length() + " bytes");
    }
}
