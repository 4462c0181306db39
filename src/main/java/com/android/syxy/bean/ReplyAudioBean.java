package com.android.syxy.bean;

import com.google.gson.annotations.SerializedName;

public class ReplyAudioBean {

    @SerializedName("status")
    private int status;
    @SerializedName("errmsg")
    private String errmsg;
    @SerializedName("list")
    private ListBean list;

    public int getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public ListBean getList() {
        return list;
    }

    /** The comment just added: the same fields as a row of AudioReplyBean. */
    public static class ListBean extends AudioReplyBean.ListBean {
    }
}
