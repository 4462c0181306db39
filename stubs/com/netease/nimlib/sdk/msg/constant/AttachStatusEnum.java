/* Stand-in for the NIM SDK (see NIMClient): whether a message's file is on this device yet. */
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferred
}
