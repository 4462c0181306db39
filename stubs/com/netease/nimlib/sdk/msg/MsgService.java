/* Stand-in for the NIM SDK (see NIMClient): fetching a message's file to this device. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;

public class MsgService {
    /** In one process the sender's file is already here, so it only counts as fetched. */
    public InvocationFuture<Void> downloadAttachment(ChatRoomMessage message, boolean thumb) {
        message.setAttachStatus(AttachStatusEnum.transferred);
        return InvocationFuture.success(null);
    }
}
