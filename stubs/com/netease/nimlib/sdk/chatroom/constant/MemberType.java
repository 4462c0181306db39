/* Stand-in for the NIM SDK (see NIMClient): a chat room member's role; LIMITED is a muted member. */
package com.netease.nimlib.sdk.chatroom.constant;

public enum MemberType {
    CREATOR, ADMIN, NORMAL, LIMITED
}
