/*
 * Starts KsAdSDK at most once per process. init delegates to doInit, which checks the static sInit
 * flag, so repeat calls are ignored. initSDk passes the app id, the application name, notification
 * display, and debug logging tied to the build type.
 */
package com.torvoro.baselibrary.ad.ks;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.torvoro.baselibrary.BuildConfig;
import com.torvoro.baselibrary.base.BaseApplication;

/**
 * Function: 快手广告Holder
 */
public class KSAdManagerHolder {

    private static boolean sInit = false;

    /**
     * 初始化广告组瓜服务器下发appid
     * @param context 上下文
     * @param appId appid
     */
    public static void init(Context context,String appId){
        doInit(context,appId);
    }

    private static void doInit(Context context,String appId) {
        // sInit becomes true only after initSDk returns, so an exception there leaves it false and
        // a later init call tries again.
        if (!sInit) {
            initSDk(context,appId);
            sInit = true;
        }
    }

    private static void initSDk(Context context, String appId){
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(appId)
                .appName(BaseApplication.instance().getAppName())
                .showNotification(true)
                .debug(BuildConfig.DEBUG) // 打印sdk内部日志
                .build()
        );
    }
}
