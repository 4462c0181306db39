/* Stand-in for the NIM SDK (see NIMClient): a voice recording and its length in milliseconds. */
package com.netease.nimlib.sdk.msg.attachment;

public class AudioAttachment extends MsgAttachment {
    private final long duration;

    public AudioAttachment(String path, long duration) {
        super(path);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
