/*
 * Part of the backend replacement (see StubServer): the chat relay that the Easemob stand-in
 * (stubs/sdk/com/easemob) talks to. Members log in by jid; messages sent (text, or the URL of
 * an image or voice file uploaded through /Chat/uploadPic) are kept, and each member's client
 * asks for the messages it has not seen yet. A message counts as unread in the reply that first
 * hands it to its receiver.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class ChatRelayApi {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("/easemob/login", req -> {
            if (st.first("members", "jid", req.need("user")) == null) {
                throw new StubServer.Fail(1, "没有这个用户");
            }
            return "";
        });
        s.on("/easemob/send", req -> {
            JsonObject message = new JsonObject();
            message.addProperty("from", req.need("from"));
            message.addProperty("to", req.need("to"));
            message.addProperty("type", req.need("type"));
            message.addProperty("text", req.get("text", ""));
            message.addProperty("length", req.getInt("length", 0));
            message.addProperty("time", System.currentTimeMillis());
            if (req.get("url") != null) {
                message.addProperty("url", req.get("url"));
            }
            return st.insert("chat_messages", message);
        });
        s.on("/easemob/receive", req -> {
            String user = req.need("user");
            int since = req.getInt("since", 0);
            JsonArray messages = new JsonArray();
            synchronized (st) {
                for (JsonObject message : st.find("chat_messages", m -> m.get("id").getAsInt() > since
                        && (user.equals(m.get("from").getAsString()) || user.equals(m.get("to").getAsString())))) {
                    JsonObject copy = message.deepCopy();
                    boolean arrives = user.equals(message.get("to").getAsString()) && !message.has("delivered");
                    copy.addProperty("unread", arrives);
                    if (arrives) {
                        message.addProperty("delivered", true);
                    }
                    messages.add(copy);
                }
            }
            return messages;
        });
    }
}
