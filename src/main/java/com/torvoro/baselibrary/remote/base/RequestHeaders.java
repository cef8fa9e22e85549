package com.torvoro.baselibrary.remote.base;

import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.utils.PrefUtil;

import java.util.Map;

public class RequestHeaders {

    /**
     * This one map is shared and returned on every call. Each key except Authorization is filled
     * once and kept, so later changes to AppInfo fields are not picked up.
     */
    private static Map<String, Object> params2 = new ArrayMap<>();

    public static Map<String, Object> headersLang() {
        if (!params2.containsKey("deviceId")) {
            params2.put("deviceId", AppInfo.imei);
        }
        if (!params2.containsKey("androidId")) {
            params2.put("androidId", AppInfo.androidId);
        }
        if (!params2.containsKey("appId")) {
            params2.put("appId", AppInfo.appId());
        }
        if (!params2.containsKey("pkgId")) {
            params2.put("pkgId", AppInfo.pkgId());
        }
        if (!params2.containsKey("brand")) {
            params2.put("brand", Build.MANUFACTURER);
        }
        if (!params2.containsKey("gps")) {
            params2.put("gps", AppInfo.location);
        }
        if (!params2.containsKey("appVersion")) {
            params2.put("appVersion", AppInfo.versionName);
        }
        if (!params2.containsKey("os")) {
            params2.put("os", "android");
        }
        if (!params2.containsKey("channel")) {
            params2.put("channel", AppInfo.market);
        }
        if(!params2.containsKey("oaid")){
            params2.put("oaid",PrefUtil.get(PrefUtil.OAID,""));
        }

        if(!params2.containsKey("osVersion")){
            params2.put("osVersion", android.os.Build.VERSION.RELEASE);
        }
        if(!params2.containsKey("timeId")){
            params2.put("timeId","");
        }
        // Authorization is rewritten on every call. An empty in-memory token is reloaded from
        // prefs first, and a token that is still empty sends an empty header value instead of
        // dropping the key.
        if(TextUtils.isEmpty(AppInfo.accessToken)){
            AppInfo.accessToken = PrefUtil.get(PrefUtil.ACCESSTOKEN,"");
            if(TextUtils.isEmpty(AppInfo.accessToken)){
                params2.put("Authorization", "");
            }else{
                params2.put("Authorization", "Bearer "+AppInfo.accessToken);
            }
        }else{
            params2.put("Authorization", "Bearer "+AppInfo.accessToken);
        }

        return params2;
    }
}
