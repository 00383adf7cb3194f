/* Stand-in for the Easemob chat SDK, which can't be had: the messages with one other user (see EMChatManager). */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String userName;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String userName) {
        this.userName = userName;
    }

    void add(EMMessage message) {
        messages.add(message);
    }

    public String getUserName() {
        return userName;
    }

    /** Oldest first; the list grows as messages are sent and received. */
    public List<EMMessage> getAllMessages() {
        return messages;
    }

    /** The newest message, or null while there is none. */
    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    public void resetUnreadMsgCount() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }
}
