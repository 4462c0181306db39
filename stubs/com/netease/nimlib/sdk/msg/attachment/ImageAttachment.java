/* Stand-in for the NIM SDK (see NIMClient): a picture; its thumbnail is the picture itself. */
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment extends MsgAttachment {
    public ImageAttachment(String path) {
        super(path);
    }

    public String getThumbPath() {
        return getPath();
    }
}
