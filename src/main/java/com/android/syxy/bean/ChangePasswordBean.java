package com.android.syxy.bean;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordBean {

    @SerializedName("status")
    private int status;
    @SerializedName("errmsg")
    private String errmsg;

    public int getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
