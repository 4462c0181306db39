/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk): the QQ platform's name.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
