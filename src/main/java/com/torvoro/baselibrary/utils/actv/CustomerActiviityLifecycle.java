package com.torvoro.baselibrary.utils.actv;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvoro.baselibrary.utils.LogUtil;

/**
 * Tracks started activities to detect the app leaving the foreground, and feeds resume and destroy
 * events into ActivityManagerUtil.
 */
public class CustomerActiviityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Goes up on start and down on stop, so 0 means nothing is visible. Example: A starts (1), B
     * starts (2), A stops (1), B stops (0).
     */
    private int activityNumber = 0;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        LogUtil.langGe("tag", "onActivityCreated", activity.getClass().getSimpleName());

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        activityNumber++;
        LogUtil.langGe("tag","onActivityStarted","activityNumber = "+activityNumber,activity.getClass().getSimpleName());
    }

    /**
     * 当前App 获取了手机焦点
     */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        LogUtil.langGe("tag", "onActivityResumed", activity.getClass().getSimpleName());
        // Tracking on resume, not create, keeps the current activity the one in front.
        ActivityManagerUtil.getInstance().setCurrentActivity(activity);


    }

    /**
     * APP失去焦点
     */
    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        LogUtil.langGe("tag","onActivityPaused",activity.getClass().getSimpleName());
    }

    /**
     * Activity 不可见
     */
    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        LogUtil.langGe("tag","onActivityStopped",activity.getClass().getSimpleName());
        // The decrement runs before the && and so happens on every stop. The splash flag is set
        // only when the count reaches 0 and the stopping activity's simple name contains
        // "GameActivity", and not when that activity is finishing (nothing goes to the background).
        if (--activityNumber == 0 && activity.getClass().getSimpleName().contains("GameActivity") && !activity.isFinishing()) {
            ActivityManagerUtil.getInstance().showSplash(true);
            LogUtil.langGe("tag","activityNumber = "+activityNumber);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        LogUtil.langGe("tag","onActivityDestroyed",activity.getClass().getSimpleName());
        // Removes by class name; see removeCurrentActivity.
        ActivityManagerUtil.getInstance().removeCurrentActivity(activity);
    }
}
