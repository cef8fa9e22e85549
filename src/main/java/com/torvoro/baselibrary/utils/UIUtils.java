package com.torvoro.baselibrary.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.base.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen sizes, unit conversion and small view, app and report helpers. Methods without a Context
 * use the application's.
 */
public class UIUtils {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    public static int getScreenHeight() {
        return BaseApplication.instance().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return BaseApplication.instance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The full display height in px, system bars included.
     */
    public static int getRealHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    public static int dip2px(float dpValue) {
        float scale = BaseApplication.instance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(int pxValue) {
        float scale = BaseApplication.instance().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Today's date, e.g. "2024-03-09".
     */
    public static String getYearMonthDay() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Posts the message to Bugly as a caught exception; a failure there is swallowed.
     */
    public static void reportBugly(String msg) {
        try {
            CrashReport.postCatchedException(new Throwable(msg));
        } catch (Throwable t) {
            LogUtil.langGe("reportBugly fail " + t.getMessage());
        }
    }

    // TalkingData is never initialised and there is no Umeng SDK: these reports are only logged.

    public static void reportTalkingData(int type, String msg, int level) {
        LogUtil.langGe("reportTalkingData", type, msg, level);
    }

    public static void reportUmSpecialMsg(String eventId, String msg) {
        LogUtil.langGe("reportUmSpecialMsg", eventId, msg);
    }

    public static void reportUmMsg(String eventId, String msg, boolean isSuccess, AdModel model) {
        LogUtil.langGe("reportUmMsg", eventId, msg, isSuccess, model);
    }

    /**
     * True when the previous click was less than 500 ms ago.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_CLICK_DELAY_TIME;
        lastClickTime = now;
        return fast;
    }

    /**
     * The external cache dir, or the internal cache dir when there is no external storage.
     */
    public static File getExternalCacheDir() {
        File dir = BaseApplication.instance().getExternalCacheDir();
        return dir != null ? dir : BaseApplication.instance().getCacheDir();
    }

    public static Bitmap getImageFromAssetsFile(String fileName) {
        try (InputStream is = BaseApplication.instance().getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            LogUtil.langGe("getImageFromAssetsFile fail " + fileName + " " + e.getMessage());
            return null;
        }
    }

    /**
     * Starts the launcher activity of the installed package.
     */
    public static void launchApp(String packageName, Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            LogUtil.langGe("launchApp no launcher for " + packageName);
        }
    }

    /**
     * The name of the running process with this pid, or null when none is listed.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * No location source exists, so the place is always unknown: "".
     */
    public static String getLocationNative(int type) {
        return "";
    }

    /**
     * Whether the flag's bit is set in the mask, e.g. mask 5 has flags 1 and 4.
     */
    public static boolean getBit(int mask, int flag) {
        return (mask & flag) != 0;
    }

    /**
     * Whether the app may draw over other apps (always so before Android 6).
     */
    public static boolean checkFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Full screen width, height width / 6.4 (the banner's 6.4:1 ratio).
     */
    public static ViewGroup.LayoutParams getUnifiedBannerLayoutParams(Activity activity) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        return new ViewGroup.LayoutParams(width, Math.round(width / 6.4f));
    }

    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
