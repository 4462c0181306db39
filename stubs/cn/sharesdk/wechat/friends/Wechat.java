/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk): the WeChat platform's name.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
