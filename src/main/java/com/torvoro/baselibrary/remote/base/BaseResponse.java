/*
 * Gson-mapped envelope for API replies: the payload is read from result, data or info, and a reply
 * counts as successful only when code is 0.
 */
package com.torvoro.baselibrary.remote.base;

import com.google.gson.annotations.SerializedName;

/**
 * Api请求返回类
 */
public class BaseResponse<VM> {
    private static final int SUCCESSFUL = 0;
    @SerializedName("message")
    public String message;
    @SerializedName("code")
    public int code;
    @SerializedName(value = "result", alternate = {"data", "info"})
    public VM data;

    public boolean isSuccess() {
        return code == SUCCESSFUL;
    }
}
