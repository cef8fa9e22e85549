/*
 * Initializes the ad SDK once per process through a static flag; on later calls it re-initializes
 * only when the SDK reports it is initialized and its stored app id is empty or differs from the
 * one given. It also turns an SDK AdError into the string code that the cache managers report.
 */
package com.torvoro.baselibrary.ad.gdt;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.status.APPStatus;
import com.qq.e.comm.util.AdError;

public class GDTAdManagerHolder {

    /**
     * Set after the first initWith call and never cleared, so every later call takes the
     * comparison branch.
     */
    private static boolean sInit;

    public static void init(Context context, String appid) {
        doInit(context, appid);
    }

    private static void doInit(Context context, String appid) {
        if (!sInit) {
            GDTADManager.getInstance().initWith(context, appid);
            sInit = true;
        } else {
            if (GDTADManager.getInstance().isInitialized()) {
                // 已初始化但 appid 不同时重新初始化
                APPStatus appStatus = GDTADManager.getInstance().getAppStatus();
                if (appStatus != null) {
                    String oldappId = appStatus.getAPPID();
                    if (TextUtils.isEmpty(oldappId) || !oldappId.equals(appid)) {
                        GDTADManager.getInstance().initWith(context, appid);
                    }
                }


            }
        }
    }


    public static String GetGDTAdErrorCode(AdError adError) {
        // For code 6000 the message is split on the full-width colon and the last piece is
        // returned, so "a：b：42" yields "42". Without that colon, or for any other code, the
        // numeric code is returned as text.
        if (adError.getErrorCode() == 6000) {
            String[] split = adError.getErrorMsg().split("：");
            if (split.length > 1) {
                return split[split.length - 1];
            }
        }
        return adError.getErrorCode() + "";
    }
}
