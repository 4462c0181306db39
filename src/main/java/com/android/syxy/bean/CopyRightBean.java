package com.android.syxy.bean;

/** The same answer as SmsBean: status, errmsg and a text list. */
public class CopyRightBean extends SmsBean {
}
