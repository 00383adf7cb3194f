/* Stand-in for the Easemob chat SDK, which can't be had: a text message's body. */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
    public TextMessageBody(String message) {
        text = message;
    }

    public String getMessage() {
        return text;
    }
}
