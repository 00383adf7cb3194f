/* Stand-in for the Easemob chat SDK, which can't be had: what a message carries (see its subclasses). */
package com.easemob.chat;

import java.io.File;

public abstract class MessageBody {
    /** TXT: the text. */
    String text;
    /** IMAGE and VOICE: the file on this device (for a received image, none). */
    File file;
    /** IMAGE and VOICE: where the chat relay serves the file, once sent. */
    String remoteUrl;
    /** VOICE: seconds. */
    int length;
}
