/* Stand-in for the Easemob chat SDK, which can't be had: a voice message's body, a file on this device. */
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
    public VoiceMessageBody(File file, int length) {
        this.file = file;
        this.length = length;
    }

    public String getFileName() {
        return file.getPath();
    }

    public int getLength() {
        return length;
    }
}
