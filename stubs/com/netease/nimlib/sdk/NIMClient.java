/*
 * Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), the class chat room service: a small
 * working chat room that runs in the app's process. It keeps rooms, their members with their roles
 * and their messages in memory, and hands new messages to the observers the app registers, on the
 * main thread. One client per process: its account is the one that entered a room last.
 */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /** Starts the client with no rooms, as a freshly started process has. */
    public static void init(Context context) {
        services.clear();
        services.put(ChatRoomService.class, new ChatRoomService());
        services.put(ChatRoomServiceObserver.class, new ChatRoomServiceObserver());
        services.put(MsgService.class, new MsgService());
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(services.get(service));
    }
}
