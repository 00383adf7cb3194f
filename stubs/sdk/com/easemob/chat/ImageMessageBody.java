/*
 * Stand-in for the Easemob chat SDK, which can't be had: an image message's body. The relay keeps
 * one size, so the thumbnail is the image itself (the local file until it is sent).
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
    public ImageMessageBody(File file) {
        this.file = file;
    }

    public String getFileName() {
        return file != null ? file.getPath() : remoteUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getThumbnailUrl() {
        return remoteUrl != null ? remoteUrl : file.getPath();
    }
}
