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

    public static class ListBean {
        @SerializedName("addtime")
        private String addtime;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("content")
        private String content;
        @SerializedName("did")
        private String did;
        @SerializedName("likenum")
        private String likenum;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("uid")
        private String uid;
        @SerializedName("xid")
        private String xid;
        @SerializedName("if_dz")
        private int ifDz;

        public String getAddtime() {
            return addtime;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public String getDid() {
            return did;
        }

        public String getLikenum() {
            return likenum;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUid() {
            return uid;
        }

        public String getXid() {
            return xid;
        }

        public int getIfDz() {
            return ifDz;
        }
    }
}
