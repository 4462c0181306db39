/* Stand-in for the NIM SDK (see NIMClient): new messages from this client's account. */
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;

public class ChatRoomMessageBuilder {
    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        return new ChatRoomMessage(roomId, account(), MsgTypeEnum.text, text, null);
    }

    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file) {
        return new ChatRoomMessage(roomId, account(), MsgTypeEnum.image, "", new ImageAttachment(file.getPath()));
    }

    private static String account() {
        return NIMClient.getService(ChatRoomService.class).account;
    }
}
