/* Stand-in for the NIM SDK (see NIMClient): a member of a chat room and the member's role. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.chatroom.constant.MemberType;

public class ChatRoomMember {
    private final String account;
    private String nick;
    private MemberType memberType;

    public ChatRoomMember(String account, String nick, MemberType memberType) {
        this.account = account;
        this.nick = nick;
        this.memberType = memberType;
    }

    public String getAccount() {
        return account;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public MemberType getMemberType() {
        return memberType;
    }

    public void setMemberType(MemberType memberType) {
        this.memberType = memberType;
    }
}
