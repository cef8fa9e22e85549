package com.torvoro.baselibrary.utils.statuebar;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Full screen: the window hides the status bar.
     */
    public static void hideStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
