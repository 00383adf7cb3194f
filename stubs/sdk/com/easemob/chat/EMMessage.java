/* Stand-in for the Easemob chat SDK, which can't be had: one chat message (see EMChatManager). */
package com.easemob.chat;

public class EMMessage {
    public enum Type {
        TXT, IMAGE, VOICE
    }

    final Type type;
    MessageBody body;
    String from;
    String to;
    long msgTime;
    /** Received and not yet read. */
    boolean unread;

    EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public Type getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
