/* Stand-in for the NIM SDK (see NIMClient): Out for the client's own messages, In for the others'. */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    In, Out
}
