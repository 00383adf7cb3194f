/*
 * Runs one conversation screen around the chat SDK conversation, which is keyed by the target's id
 * as text. onCreate finds the target in the local database, or makes a placeholder and fetches the
 * target from the server. It then binds the conversation's messages to the list and listens for
 * new ones until onDestroy. Typed text with emoji codes, gallery or camera pictures and
 * hold-to-record voice all end in send. send hands the message to the SDK, refreshes the list and,
 * once the SDK reports success, asks the server to notify the target.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.google.gson.Gson;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.ChatController;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.VoiceController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.ChatTargetModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.ui.adapter.ChatListViewAdapter;
import com.norberen.jiayuclient.ui.adapter.EmojiGridviewAdapter;
import com.norberen.jiayuclient.ui.view.dialog.PickingPhotoDialog;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * 对话页: the conversation with one user (int extra BUNDLE_KEY_TARGET_JID). Sends text with
 * emoji codes, pictures and voice notes; each sent message is also pushed to the target through
 * the server. Messages that arrive from the target while the page is open are shown and read.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
        EMChatManager.MessageListener {

    /**
     * The target's id from the intent, 0 when the extra is missing. It is used as an int for the
     * database and server, and as text for the SDK.
     */
    private int mTargetJid;
    /**
     * Either the stored target, or a placeholder holding only jid until loadTarget fills in the
     * name, header and type.
     */
    private ChatTargetModel mTarget;
    private EMConversation mConversation;
    private ChatListViewAdapter mAdapter;

    private ListView lvChat;
    private EditText etContent;
    private GridView gvEmoji;
    private TextView tvRecord;

    /**
     * Non-null only between a successful start and the next stop; stopRecording checks this before
     * doing anything.
     */
    private MediaRecorder mRecorder;
    private String mVoiceFile;
    /**
     * The elapsedRealtime reading at start, used to work out the clip length.
     */
    private long mRecordStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTargetJid = getIntent().getIntExtra("BUNDLE_KEY_TARGET_JID", 0);
        mTarget = ChatController.getInstance().getUserInfoFromDB(this, mTargetJid);
        // Whether the target was in the database decides whether loadTarget runs below.
        boolean known = mTarget != null;
        if (!known) {
            mTarget = new ChatTargetModel();
            mTarget.jid = mTargetJid;
        }
        // Looked up before initialize, because the adapter is built from this conversation's
        // messages.
        mConversation = EMChatManager.getInstance().getConversation(String.valueOf(mTargetJid));
        // Must run before showTitle and loadTarget, which use the title bar and the adapter set up
        // here.
        initialize();
        showTitle();
        if (!known) {
            loadTarget();
        }
        // Registered only after the views and adapter exist, so onMessage can refresh the list;
        // onDestroy removes it.
        EMChatManager.getInstance().addMessageListener(this);
        showMessages();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_chat;
    }

    private void initialize() {
        lvChat = (ListView) findViewById(R.id.lvChat);
        etContent = (EditText) findViewById(R.id.etContent);
        gvEmoji = (GridView) findViewById(R.id.gvEmoji);
        tvRecord = (TextView) findViewById(R.id.tvRecord);
        findViewById(R.id.ivEmoji).setOnClickListener(this);
        findViewById(R.id.ivPicture).setOnClickListener(this);
        findViewById(R.id.tvSend).setOnClickListener(this);

        mAdapter = new ChatListViewAdapter(this, mConversation.getAllMessages(), mTarget);
        lvChat.setAdapter(mAdapter);

        gvEmoji.setAdapter(new EmojiGridviewAdapter(this));
        gvEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes EMOJI_TEXT_MAP, so the grid's adapter must list the emojis
                // in the same order. The code text goes into the box, not an image.
                etContent.append(ChatController.EMOJI_TEXT_MAP[position]);
            }
        });

        // Press starts recording, and release or cancel stops and sends. Returning true claims the
        // gesture, without which ACTION_UP would never reach this listener.
        tvRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tvRecord.setText(R.string.release_to_end);
                        startRecording();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        tvRecord.setText(R.string.press_to_record);
                        stopRecording();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * The target's name, a phone number shown with its middle hidden.
     */
    private void showTitle() {
        getTitleBar().setTitle(StringUtils.getSecPhoneNo(mTarget.name));
    }

    /**
     * A target this device doesn't know yet: its name and header from the server, kept for the
     * conversation list.
     */
    private void loadTarget() {
        // Runs only for a target missing from the local database. A failed lookup leaves the
        // placeholder as it is.
        new BaseNetworkTask(this, false) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    // The id is set from the one asked for, not read from the reply. The record is
                    // stored so later opens can find the target in the database.
                    ChatTargetModel found = new Gson().fromJson(response.response, ChatTargetModel.class);
                    found.jid = mTargetJid;
                    ChatController.getInstance().insertNewUserInfoToDB(getApplicationContext(), found);
                    // The adapter was given mTarget itself, so copying the fields into it, rather
                    // than swapping the object, lets the refresh show the new name and header.
                    mTarget.name = found.name;
                    mTarget.header = found.header;
                    mTarget.type = found.type;
                    showTitle();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return ChatController.getInstance().getUserInfo(mTargetJid);
            }
        }.execute();
    }

    /**
     * Marks the conversation read and shows it to its last message.
     */
    private void showMessages() {
        // Called on open, after each send and on each incoming message from the target, so the
        // unread count stays zero while the screen is open.
        mConversation.resetUnreadMsgCount();
        mAdapter.notifyDataSetChanged();
        // Scrolls to the newest message, which is the last row.
        lvChat.setSelection(mAdapter.getCount() - 1);
    }

    @Override
    public void onMessage(EMMessage message) {
        // Messages from anyone else are ignored here. The sender is compared to the id as text;
        // for example, target 42 matches from "42".
        if (String.valueOf(mTargetJid).equals(message.getFrom())) {
            showMessages();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivEmoji:
                // Each tap toggles the emoji grid between shown and gone.
                gvEmoji.setVisibility(gvEmoji.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.ivPicture:
                new PickingPhotoDialog(this, null, 1).show();
                break;
            case R.id.tvSend:
                String text = etContent.getText().toString();
                // Empty input sends nothing and leaves the box as it was.
                if (!StringUtils.isEmpty(text)) {
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    message.addBody(new TextMessageBody(text));
                    // The text also goes to send as the push text.
                    send(message, ChatController.TYPE_TEXT, text);
                    // The box is cleared as soon as the message is handed off, before the SDK
                    // answers.
                    etContent.setText("");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2: picked from the gallery, 1: taken with the camera (PhotoController's request codes).
        if (requestCode == 2) {
            // Each selected photo becomes its own image message, in the selection's order.
            for (SimplePhotoModel photo : PhotoController.getInstance().getSelectedModel()) {
                sendImage(new File(photo.path));
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Only a confirmed camera result is sent, using the file path PhotoController recorded
            // for the shot.
            sendImage(new File(PhotoController.getInstance().getTakenFileName()));
        }
    }

    private void sendImage(File file) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.addBody(new ImageMessageBody(file));
        // There is no text for the push; the type alone tells the target a picture came.
        send(message, ChatController.TYPE_IMAGE, null);
    }

    private void startRecording() {
        // The name comes from the current time, as in VM-<millis>.AMR, in the voice cache
        // directory.
        mVoiceFile = VoiceController.getVoiceMessageCacheDir() + "/VM-" + System.currentTimeMillis() + ".AMR";
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder and file, prepare, start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mVoiceFile);
        // If prepare or start fails, the recorder is released and left null. stopRecording then
        // returns at once, and nothing is sent.
        try {
            mRecorder.prepare();
            mRecorder.start();
            // The clock is read only after start succeeds, so the length counts recorded time.
            mRecordStart = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Ends the recording and sends it with its length in seconds; under a second it is dropped.
     */
    private void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        try {
            // stop() throws when nothing was recorded.
            mRecorder.stop();
        } catch (RuntimeException e) {
        }
        // The recorder is released even when stop threw, which frees the microphone.
        mRecorder.release();
        mRecorder = null;
        // Integer division truncates: 1.9 s is sent as 1 second, and 0.8 s becomes 0 and is
        // dropped.
        int seconds = (int) ((SystemClock.elapsedRealtime() - mRecordStart) / 1000);
        File file = new File(mVoiceFile);
        if (seconds < 1) {
            ToastUtil.showToast(getApplicationContext(), R.string.voice_too_short);
            // The short clip's file is deleted, so it does not stay in the cache.
            file.delete();
        } else {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
            message.addBody(new VoiceMessageBody(file, seconds));
            send(message, ChatController.TYPE_VOICE, null);
        }
    }

    /**
     * Sends the message to the target and shows it; once sent, the target is notified through the
     * server's push (text as it is, pictures and voice by their kind).
     */
    private void send(EMMessage message, final int type, final String text) {
        // Addresses the message to the target by its id as text.
        message.setReceipt(String.valueOf(mTargetJid));
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // The push runs only after the SDK reports success, and its response is ignored.
                new BaseNetworkTask(false) {
                    @Override
                    protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    }

                    @Override
                    protected JiaYuHttpResponse onWorking() {
                        // The session id is read from the stored member when the push is sent.
                        // text is null for pictures and voice.
                        return ChatController.getInstance().sendNotify(type,
                                UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id,
                                text, String.valueOf(mTargetJid));
                    }
                }.execute();
            }

            @Override
            public void onError(int code, String message) {
                // On failure the member only sees a toast, and no push is sent.
                ToastUtil.showToast(getApplicationContext(), R.string.chat_send_failed);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // The list refreshes right after the hand-off, without waiting for the SDK's callback.
        showMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the SDK from calling back into a destroyed screen.
        EMChatManager.getInstance().removeMessageListener(this);
    }
}
