package com.android.syxy.bean;

/** The same answer as CollectDataBean: status, errmsg and if_sc. */
public class IsCollectVideoBean extends CollectDataBean {
}
