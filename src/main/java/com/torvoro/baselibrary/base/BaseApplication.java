/*
 * Application base that does full startup only in the main process, found by matching the current
 * process name against the subclass's application id. In any other process it only sets a
 * per-process WebView data directory suffix. The main path stores the static instance, sets up
 * preferences, runs the subclass init and crash-reporting hooks and sets the HTTP log level by
 * build type. A lifecycle callback keeps a weak reference to the most recently resumed Activity,
 * which getCurrentActivity hands out while it exists and is not finishing. onTerminate runs the
 * subclass teardown and clears the shared ad, activity and cache singletons.
 */
package com.torvoro.baselibrary.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bytedance.hume.readapk.HumeSDK;
import com.torvoro.baselibrary.BuildConfig;
import com.torvoro.baselibrary.ad.cache.BannerCacheManager;
import com.torvoro.baselibrary.ad.cache.SplashCacheManager;
import com.torvoro.baselibrary.ad.tt.TTManager;
import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.remote.base.RetrofitManager;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.actv.ActivityManagerUtil;
import com.meituan.android.walle.WalleChannelReader;
import com.tendcloud.tenddata.TalkingDataGA;

import java.lang.ref.WeakReference;

import okhttp3.logging.HttpLoggingInterceptor;

public abstract class BaseApplication extends MultiDexApplication {

    /**
     * Set in onCreate and cleared in onTerminate; instance() returns null before onCreate has run.
     */
    private static BaseApplication instance;
    private WeakReference<Activity> mCurrentActivity;

    public static BaseApplication instance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String pName = UIUtils.getProcessName(this, android.os.Process.myPid()); //获取进程名
        String applicationid = getApplicationId();//应用包名
        // For example, the process named exactly like the package runs full setup, while a
        // secondary process named with a ":suffix" takes the else branch.
        if (UIUtils.equals(pName, applicationid)) {
            instance = this;
            // sp
            PrefUtil.init(this);
            // PrefUtil.init comes before the subclass init hook, so that hook can already use
            // preferences.
            init();
            initBugly();
            //日志
            RetrofitManager.getInstance()
                    .getHttpLoggingInterceptor().setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            if (!TextUtils.isEmpty("")) {
                //多渠道打包
                String humChannel = HumeSDK.getChannel(BaseApplication.instance());
                String walleChannel = WalleChannelReader.getChannel(BaseApplication.instance());
                String channel = "default";
                // The Hume channel is used if non-empty, otherwise the Walle channel, otherwise
                // "default".
                if (!TextUtils.isEmpty(humChannel)) {
                    channel = humChannel;
                } else if (!TextUtils.isEmpty(walleChannel)) {
                    channel = walleChannel;
                }
                TalkingDataGA.init(this, "",channel);
                TalkingDataGA.setVerboseLogDisabled();
            }
        }else {
            // Non-main processes also get an instance, so instance() works there, but none of the
            // main-process setup has run.
            if (instance==null){
                instance=this;
            }
            //多进程 webview webview修改存储路径
            webViewSetPath(pName);
        }
        // 监视 activity 的生命周期
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Replaced on every resume and never cleared on pause or destroy, which is why
                // getCurrentActivity checks it again before returning it.
                mCurrentActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

    /**
     * 获取当前activity窗口
     */
    public Activity getCurrentActivity() {
        if (mCurrentActivity != null) {
            Activity activity = mCurrentActivity.get();
            // Null when no activity has resumed yet, when the last one was collected, or when it
            // is finishing.
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // 释放操作
        tini();
        // Shared singletons are cleared after the subclass teardown hook, and the static instance
        // is set to null last.
        TTManager.getInstance().release();
        ActivityManagerUtil.getInstance().clearAll();
        SplashCacheManager.getInstance().destory();
        BannerCacheManager.getInstance().destory();
        instance=null;
    }

    public abstract String getAppName();
    public abstract String getApplicationId();

    /**
     * 兼容9.0 多进程 webview 使用，修改路径
     */
    public void webViewSetPath(String pName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P a WebView data directory cannot be shared between processes; the
            // process name suffix gives each process its own, and it must be set before any
            // WebView is created there.
            WebView.setDataDirectorySuffix(pName);
        }
    }

    /**
     * app 信息初始化
     */
    public static void initAppInfo() {
        // Reads through the static instance, so it must be called only after onCreate has set it.
        AppInfo.setTelephony(instance);
        AppInfo.setVersion(instance);
        AppInfo.setNetwork(instance);
    }

    protected abstract void init();

    protected abstract void initBugly();
    protected abstract void tini();
}
