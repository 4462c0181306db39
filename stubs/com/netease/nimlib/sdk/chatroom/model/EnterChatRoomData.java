/*
 * Stand-in for the NIM SDK (see NIMClient): who enters which room: the account, its nickname, and
 * whether the app's server made it an admin of the room (the course's teacher and the admins).
 */
package com.netease.nimlib.sdk.chatroom.model;

public class EnterChatRoomData {
    private final String roomId;
    private final String account;
    private String nick;
    private boolean admin;

    public EnterChatRoomData(String roomId, String account) {
        this.roomId = roomId;
        this.account = account;
    }

    public String getRoomId() {
        return roomId;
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

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
