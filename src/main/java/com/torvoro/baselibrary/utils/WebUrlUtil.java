/*
 * Builds web page URLs by appending query parameters in a chain: with(url) starts a chain, put
 * adds a pair, putDefault adds the standard device, app and host set plus the access token, and
 * toUrl returns the text. One static instance backs every chain. Calling with() replaces the URL
 * it holds, so a reference kept from an earlier chain now reads the new URL. Each put overload
 * funnels into put(String, String), which skips null values.
 */
package com.torvoro.baselibrary.utils;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.remote.base.HostUrl;

public class WebUrlUtil {
    private String url;
    /**
     * The single shared builder; with() reassigns its url rather than allocating a new one.
     */
    private static WebUrlUtil hUrl;

    private WebUrlUtil(String url) {
        this.url = url;
    }

    private WebUrlUtil setUrl(String url) {
        this.url = url;
        return this;
    }

    public static WebUrlUtil with(String url) {
        if (hUrl == null) {
            hUrl = new WebUrlUtil(url);
        } else {
            hUrl.setUrl(url);
        }

        return hUrl;
    }

    /**
     * A null value adds nothing. The value is URL-encoded, commas kept. The pair is skipped if
     * "key=value" already occurs anywhere in the URL; otherwise it is appended. Example: "a.html"
     * then put("x","1") gives "a.html?x=1", and put("y","2") then gives "a.html?x=1&y=2".
     */
    public WebUrlUtil put(String key, String value) {
        if (value == null) return this;
        value = Uri.encode(value, ",");
        //防止重复
        String match = key + "=" + value;

        if (!url.contains(match)) {
            if (url.contains("?")) {
                url += "&" + key + "=" + value;
            } else {
                url += "?" + key + "=" + value;
            }
        }

        return this;
    }

    public WebUrlUtil put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public WebUrlUtil put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public WebUrlUtil putDefault() {
        // Only null values are dropped, so timeId adds "timeId=" with an empty value. apiType is 1
        // when HostUrl.api() equals the fixed host string and 0 otherwise. The chain ends with
        // putAuthentication, so the token is always the last pair added.
        return put("deviceId", AppInfo.imei)
                .put("appId", AppInfo.appId())
                .put("pkgId", AppInfo.pkgId())
                .put("brand", Build.MANUFACTURER)
                .put("gbs", AppInfo.location)
                .put("city", UIUtils.getLocationNative(2))
                .put("appVersion", AppInfo.versionName)
                .put("os", "android")
                .put("channel", AppInfo.market)
                .put("osVersion", Build.VERSION.RELEASE)
                .put("oaid", PrefUtil.get("OAid",""))
                .put("timeId","")
                .put("apiType","https://api.app.example".equals(HostUrl.api())?1:0)
                .put("url", HostUrl.apiToCocos())
                .put("isPass", AppInfo.isPass)
                .put("androidId", AppInfo.androidId)
                .putAuthentication();
    }

    /**
     * Reads the token from preferences under "access_token" only when the cached
     * AppInfo.accessToken is empty, and stores it back so later calls skip the lookup. A token
     * that is still null adds nothing.
     */
    private WebUrlUtil putAuthentication() {
        if (TextUtils.isEmpty(AppInfo.accessToken)) {
            AppInfo.accessToken = PrefUtil.get("access_token", "");
        }
        put("token", AppInfo.accessToken);
        return this;
    }


    /**
     * Returns the accumulated text; the instance keeps it until the next with() call.
     */
    public String toUrl() {
        return url;
    }
}
