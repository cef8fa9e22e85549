/*
 * Builds the common header map sent with API requests from device and app values held in AppInfo
 * and preferences. The map is one static instance filled lazily: each device field is written only
 * when its key is missing, so it keeps the value seen on the first call, while Authorization is
 * rewritten on every call.
 */
package com.torvoro.baselibrary.remote.base;

import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.utils.PrefUtil;

import java.util.Map;

public class RequestHeaders {

    /**
     * Handed to callers as is, so any change a caller makes to it persists into later calls.
     */
    private static Map<String, Object> headers = new ArrayMap<>();

    public static Map<String, Object> headersLang() {
        if (!headers.containsKey("deviceId")) {
            headers.put("deviceId", AppInfo.imei);
        }
        if (!headers.containsKey("androidId")) {
            headers.put("androidId", AppInfo.androidId);
        }
        if (!headers.containsKey("appId")) {
            headers.put("appId", AppInfo.appId());
        }
        if (!headers.containsKey("pkgId")) {
            headers.put("pkgId", AppInfo.pkgId());
        }
        if (!headers.containsKey("brand")) {
            headers.put("brand", Build.MANUFACTURER);
        }
        if (!headers.containsKey("gps")) {
            headers.put("gps", AppInfo.location);
        }
        if (!headers.containsKey("appVersion")) {
            headers.put("appVersion", AppInfo.versionName);
        }
        if (!headers.containsKey("os")) {
            headers.put("os", "android");
        }
        if (!headers.containsKey("channel")) {
            headers.put("channel", AppInfo.market);
        }
        if(!headers.containsKey("oaid")){
            headers.put("oaid",PrefUtil.get(PrefUtil.OAID,""));
        }

        if(!headers.containsKey("osVersion")){
            headers.put("osVersion", android.os.Build.VERSION.RELEASE);
        }
        if(!headers.containsKey("timeId")){
            headers.put("timeId","");
        }
        // The token falls back to the stored preference and is cached into AppInfo; for example, a
        // stored "abc" gives "Bearer abc", and nothing stored gives an empty header.
        if(TextUtils.isEmpty(AppInfo.accessToken)){
            AppInfo.accessToken = PrefUtil.get(PrefUtil.ACCESSTOKEN,"");
            if(TextUtils.isEmpty(AppInfo.accessToken)){
                headers.put("Authorization", "");
            }else{
                headers.put("Authorization", "Bearer "+AppInfo.accessToken);
            }
        }else{
            headers.put("Authorization", "Bearer "+AppInfo.accessToken);
        }

        return headers;
    }
}
