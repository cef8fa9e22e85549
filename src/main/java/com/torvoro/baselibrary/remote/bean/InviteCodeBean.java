/*
 * Data holder for an inviting master's id, name, photo URL and time; only name and photo URL have
 * getters and setters, and the other two fields are private with no accessors.
 */
package com.torvoro.baselibrary.remote.bean;

public class InviteCodeBean {
    private String masterId;
    private String masterName;
    private String masterPhotoUrl;
    private String time;

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getMasterPhotoUrl() {
        return masterPhotoUrl;
    }

    public void setMasterPhotoUrl(String masterPhotoUrl) {
        this.masterPhotoUrl = masterPhotoUrl;
    }
}
