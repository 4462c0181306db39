/* Stand-in for the NIM SDK (see NIMClient): receives events such as new messages. */
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T event);
}
