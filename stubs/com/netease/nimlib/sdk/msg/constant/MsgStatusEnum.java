/* Stand-in for the NIM SDK (see NIMClient): where a message is on its way. */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail
}
