/* Stand-in for the NIM SDK (see NIMClient): what a message carries. */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, image, audio
}
