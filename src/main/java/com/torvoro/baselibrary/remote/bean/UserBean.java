/*
 * Holds a session token, a numeric user id, a nickname and an avatar URL, exposed only through
 * getters.
 */
package com.torvoro.baselibrary.remote.bean;

public class UserBean {
    private String token;
    private long userId;
    private String nickname;
    private String headImgUrl;

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }
}
