/* Stand-in for the NIM SDK (see NIMClient): the file a picture or voice message carries. */
package com.netease.nimlib.sdk.msg.attachment;

public abstract class MsgAttachment {
    private final String path;

    protected MsgAttachment(String path) {
        this.path = path;
    }

    /** The file on this device (in one process, the sender's file). */
    public String getPath() {
        return path;
    }
}
