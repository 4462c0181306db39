package com.android.syxy.bean;

/** The same answer as AddLikeBean: status and errmsg. */
public class AttentionAudioBean extends AddLikeBean {
}
