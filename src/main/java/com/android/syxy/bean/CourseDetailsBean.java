/*
 * Gson maps a JSON reply into this bean, with status and errmsg at the top level and the nested
 * list object carrying a room id and three integer fields. Each field reads the key named in its
 * @SerializedName, so renaming a Java field does not change which JSON key it reads.
 */
package com.android.syxy.bean;

import com.google.gson.annotations.SerializedName;

public class CourseDetailsBean {

    @SerializedName("list")
    private ListBean list;
    @SerializedName("errmsg")
    private String errmsg;
    /**
     * Stays 0 when the reply has no status key, since Gson leaves absent fields at their defaults.
     */
    @SerializedName("status")
    private int status;

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Object under the list key; if_bm, if_gl and if_time are read as int, so a reply that omits
     * one leaves that field at 0.
     */
    public static class ListBean {

        @SerializedName("roomid")
        private String roomid;
        @SerializedName("if_bm")
        private int ifBm;
        @SerializedName("if_gl")
        private int ifGl;
        @SerializedName("if_time")
        private int ifTime;

        public int getIfBm() {
            return ifBm;
        }

        public void setIfBm(int ifBm) {
            this.ifBm = ifBm;
        }

        public int getIfGl() {
            return ifGl;
        }

        public void setIfGl(int ifGl) {
            this.ifGl = ifGl;
        }

        public int getIfTime() {
            return ifTime;
        }

        public void setIfTime(int ifTime) {
            this.ifTime = ifTime;
        }

        public String getRoomid() {
            return roomid;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }
    }
}
