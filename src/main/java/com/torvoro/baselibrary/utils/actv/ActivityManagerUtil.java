/*
 * Tracks live activities for the app through three weak references and a flag. The lifecycle
 * callbacks call setCurrentActivity on each resume and removeCurrentActivity on each destroy. The
 * state kept is the most recently resumed activity, a map from simple class name to reference, the
 * last resumed activity whose name contains "MainActivity", and a splash flag. Weak references let
 * activities be collected, and the getters then return null. Map keys are simple names, so
 * instances of one class share one entry and the latest put wins.
 */
package com.torvoro.baselibrary.utils.actv;

import android.app.Activity;

import com.torvoro.baselibrary.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理Activity栈工具类
 */
public class ActivityManagerUtil {

    private WeakReference<Activity> sCurrentActivityWeakRef;
    /**
     * Keyed by simple class name; the value is the same reference object stored in
     * sCurrentActivityWeakRef at the time of the put.
     */
    private volatile ConcurrentHashMap<String, WeakReference<Activity>> activityConcurrentHashMap;

    private WeakReference<Activity> mainActivityWeakRef;

    /**
     * Package-private; set through showSplash and read through getCanShowSplash.
     */
    boolean canShowSplash = false;

    private ActivityManagerUtil() {
        activityConcurrentHashMap = new ConcurrentHashMap<>();
    }

    private static ActivityManagerUtil instance;

    public static ActivityManagerUtil getInstance() {
        synchronized (ActivityManagerUtil.class) {
            if (instance == null) {
                instance = new ActivityManagerUtil();
            }
        }
        return instance;
    }

    /**
     * 保存当前的Activity到弱引用中
     */
    synchronized void setCurrentActivity(Activity activity) {
        String acName = activity.getClass().getSimpleName();

        // The old reference object is also the map value stored under the previous activity's
        // name. Clearing it empties that entry's referent, but the entry stays and is still
        // counted by currentActivityCount.
        if (sCurrentActivityWeakRef != null) {
            sCurrentActivityWeakRef.clear();
            sCurrentActivityWeakRef = null;
        }
        sCurrentActivityWeakRef = new WeakReference<>(activity);
        LogUtil.langGe("当前 activity " + acName);

        activityConcurrentHashMap.put(acName, sCurrentActivityWeakRef);
        // Any simple name containing "MainActivity" matches, and the last such activity resumed
        // replaces the earlier one.
        if (acName.contains("MainActivity")) {
            mainActivityWeakRef = new WeakReference<>(activity);
        }
    }

    /**
     * Not synchronized; it relies on the concurrent map alone and leaves the current and main
     * references untouched.
     */
    void removeCurrentActivity(Activity activity) {
        String acName = activity.getClass().getSimpleName();

        activityConcurrentHashMap.remove(acName);
    }

    /**
     * 从弱引用中获取当前的Activity
     */
    public synchronized Activity getCurrentActivityWeakRef() {
        if (sCurrentActivityWeakRef != null) {
            return sCurrentActivityWeakRef.get();
        }
        return null;
    }

    public Activity getMainActivity() {
        if (mainActivityWeakRef != null) {
            return mainActivityWeakRef.get();
        }
        return null;
    }


    /**
     * Counts distinct class names in the map, including entries whose referent has been cleared or
     * collected.
     */
    public int currentActivityCount() {
        if (activityConcurrentHashMap != null) {
            return activityConcurrentHashMap.size();
        }
        return 0;
    }

    //释放工具类中持有的一些资源
    public void clearAll() {
        // The splash flag is left as it is; only the references and the map are reset.
        if (mainActivityWeakRef != null) {
            mainActivityWeakRef.clear();
            mainActivityWeakRef = null;
        }
        if (sCurrentActivityWeakRef != null) {
            sCurrentActivityWeakRef.clear();
            sCurrentActivityWeakRef = null;
        }
        if (activityConcurrentHashMap != null) {
            activityConcurrentHashMap.clear();
        }

    }

    /*
     * 刷新显示开屏广告开关
     * */
    public void showSplash(boolean canShowSplash) {
        this.canShowSplash = canShowSplash;
    }

    public boolean getCanShowSplash() {
        return canShowSplash;
    }
}
