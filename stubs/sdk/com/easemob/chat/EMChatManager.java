/*
 * Stand-in for the Easemob chat SDK, which can't be had: a small working replacement that chats
 * through the backend replacement's chat relay (stubserver.ChatRelayApi), reached at RELAY, which
 * the jiayu.server setting points at this machine. Login succeeds for a member of the backend
 * replacement (the password isn't checked: the relay knows members, not chat passwords) and
 * loads the member's messages; then a background thread asks the relay for new ones every few
 * seconds until logout. Messages sent go through the relay to the other member. Conversations,
 * one per other user, are kept in memory from what was sent and received; messages that arrive
 * for the member count as unread and are handed to the message listeners. Callbacks and
 * listeners run on the main thread; use the conversations there too.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.easemob.EMCallBack;
import com.norberen.jiayuclient.network.JiaYuServerUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    /** Told, on the main thread, of each message that arrives for the logged-in member. */
    public interface MessageListener {
        void onMessage(EMMessage message);
    }

    private static final String RELAY = "http://im.example/easemob";
    private static final long POLL_MILLIS = 3000;
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final OkHttpClient http = new OkHttpClient();
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<MessageListener> listeners = new ArrayList<MessageListener>();
    private volatile String user;
    private volatile Poller poller;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void login(String username, String password, EMCallBack callBack) {
        logout();
        poller = new Poller(username, callBack);
        poller.start();
    }

    public synchronized void logout() {
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
        user = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                conversations.clear();
            }
        });
    }

    /** The conversations are loaded at login; this keeps them. */
    public void loadAllConversations() {
    }

    /** The conversations that hold a message, by the other user's name. */
    public Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> all = new LinkedHashMap<String, EMConversation>();
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getLastMessage() != null) {
                all.put(conversation.getUserName(), conversation);
            }
        }
        return all;
    }

    /** The conversation with that user, made empty if there is none yet. */
    public EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** The messages received and not yet read, in all conversations. */
    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds the message to its conversation at once, then sends it through the relay (a picture or
     * voice file is first uploaded to the server's chat upload, and the relay carries its URL).
     * Before the login has completed nothing is sent and the callback is told of the error.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callBack) {
        if (user == null) {
            fail(callBack, new IOException("not logged in"));
            return;
        }
        message.from = user;
        message.msgTime = System.currentTimeMillis();
        getConversation(message.to).add(message);
        new Thread() {
            @Override
            public void run() {
                try {
                    MessageBody body = message.body;
                    if (body.file != null) {
                        body.remoteUrl = (String) call(JiaYuServerUrl.SEND_IMAGE, body.file);
                    }
                    call(RELAY + "/send", null, "from", message.from, "to", message.to, "type", message.type.name(),
                            "text", body.text, "url", body.remoteUrl, "length", String.valueOf(body.length));
                    succeed(callBack);
                } catch (Exception e) {
                    fail(callBack, e);
                }
            }
        }.start();
    }

    private void succeed(final EMCallBack callBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }

    private void fail(final EMCallBack callBack, final Exception e) {
        Log.w("EMChatManager", e);
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(1, String.valueOf(e.getMessage()));
            }
        });
    }

    /** Posts the form (and the file, if any) to the URL and returns the reply's data. */
    private Object call(String url, File file, String... fields) throws Exception {
        MultipartBuilder form = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                form.addFormDataPart(fields[i], fields[i + 1]);
            }
        }
        if (file != null) {
            form.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        Request request = new Request.Builder().url(JiaYuServerUrl.onServer(url)).post(form.build()).build();
        JSONObject reply = new JSONObject(http.newCall(request).execute().body().string());
        if (reply.getInt("code") != 0) {
            throw new IOException(reply.getString("msg"));
        }
        return reply.get("data");
    }

    /** Logs one member in, loads the member's messages, then asks for new ones until logout. */
    private class Poller extends Thread {
        private final String username;
        private final EMCallBack callBack;
        private int since;

        Poller(String username, EMCallBack callBack) {
            this.username = username;
            this.callBack = callBack;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                call(RELAY + "/login", null, "user", username);
                receive(true);
            } catch (Exception e) {
                fail(callBack, e);
                return;
            }
            while (poller == this) {
                try {
                    sleep(POLL_MILLIS);
                    receive(false);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    Log.w("EMChatManager", e);
                }
            }
        }

        /** The messages since the last call: at login all of them, later only those from others. */
        private void receive(final boolean atLogin) throws Exception {
            JSONArray rows = (JSONArray) call(RELAY + "/receive", null, "user", username, "since", String.valueOf(since));
            final List<EMMessage> messages = new ArrayList<EMMessage>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                since = Math.max(since, row.getInt("id"));
                if (atLogin || !username.equals(row.getString("from"))) {
                    messages.add(toMessage(row));
                }
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (poller != Poller.this) {
                        return;
                    }
                    if (atLogin) {
                        user = username;
                    }
                    for (EMMessage message : messages) {
                        getConversation(username.equals(message.from) ? message.to : message.from).add(message);
                        if (message.unread) {
                            for (MessageListener listener : new ArrayList<MessageListener>(listeners)) {
                                listener.onMessage(message);
                            }
                        }
                    }
                    if (atLogin) {
                        callBack.onSuccess();
                    }
                }
            });
        }

        private EMMessage toMessage(JSONObject row) throws Exception {
            EMMessage message = new EMMessage(EMMessage.Type.valueOf(row.getString("type")));
            message.from = row.getString("from");
            message.to = row.getString("to");
            message.msgTime = row.getLong("time");
            message.unread = row.getBoolean("unread");
            String url = row.optString("url", null);
            if (message.type == EMMessage.Type.TXT) {
                message.body = new TextMessageBody(row.getString("text"));
            } else if (message.type == EMMessage.Type.IMAGE) {
                message.body = new ImageMessageBody(null);
            } else {
                message.body = new VoiceMessageBody(download(url), row.getInt("length"));
            }
            message.body.remoteUrl = url;
            return message;
        }

        /** Voice is played from a file on this device. */
        private File download(String url) throws IOException {
            File file = File.createTempFile("voice", ".amr");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(http.newCall(new Request.Builder().url(url).build()).execute().body().bytes());
            } finally {
                out.close();
            }
            return file;
        }
    }
}
