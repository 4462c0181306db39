/*
 * Stand-in for the NIM SDK (see NIMClient): the app's observers of new chat room messages. Each
 * observer belongs to the account the client had when it was registered and gets the messages of
 * the other accounts, on the main thread.
 */
package com.netease.nimlib.sdk.chatroom;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatRoomServiceObserver {
    private final Map<Observer<List<ChatRoomMessage>>, String> observers = new LinkedHashMap<>();

    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        if (register) {
            observers.put(observer, NIMClient.getService(ChatRoomService.class).account);
        } else {
            observers.remove(observer);
        }
    }

    void deliver(final ChatRoomMessage message) {
        for (final Map.Entry<Observer<List<ChatRoomMessage>>, String> entry : observers.entrySet()) {
            if (message.getFromAccount().equals(entry.getValue())) {
                continue;
            }
            final List<ChatRoomMessage> received = Collections.singletonList(message.seenBy(entry.getValue()));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    entry.getKey().onEvent(received);
                }
            });
        }
    }
}
