/*
 * Keeps one process-wide setup of the ad SDK in two static fields. init starts the SDK once with a
 * config built from the app id, and later calls with a different id only push a rebuilt config.
 * get hands out the SDK's ad manager but throws until init has run, so init must come first.
 */
package com.torvoro.baselibrary.ad.tt;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.torvoro.baselibrary.BuildConfig;
import com.torvoro.baselibrary.base.BaseApplication;

/**
 * 可以用一个单例来保存TTAdManager实例，在需要初始化sdk的时候调用
 */
public class TTAdManagerHolder {

    /**
     * Set right after TTAdSdk.init is called and never reset, so every later init goes to the
     * update branch.
     */
    private static boolean sInit;
    private static String ttAppId;

    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context, String appid, TTAdSdk.InitCallback callback) {
        if (!sInit) {
            ttAppId = appid;
            TTAdSdk.init(context, buildConfig(appid), callback);
            sInit = true;
        } else {
            // With the same id nothing happens. With a changed id the stored id is replaced and
            // the SDK gets a rebuilt config through updateAdConfig instead of a second init.
            if (!ttAppId.equals(appid)) {
                ttAppId = appid;
                updateInit(appid);
            }
            return;
        }
    }

    private static void updateInit(String appid) {
        TTAdSdk.updateAdConfig(buildConfig(appid));
    }

    private static TTAdConfig buildConfig(String appid) {
        // A new config is built on each call, so the app name is read from
        // BaseApplication.instance() at that moment; that instance must already be set when init
        // or an id change runs.
        return new TTAdConfig.Builder()
                .appId(appid)
                .appName(BaseApplication.instance().getAppName())
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(BuildConfig.DEBUG)
                .directDownloadNetworkType(4, 5, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false) //是否支持多进程，true支持
                .needClearTaskReset()
                .build();
    }

}
