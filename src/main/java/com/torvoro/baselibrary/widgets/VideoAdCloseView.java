/*
 * Shows a single floating close button in a system overlay window above other content. One static
 * ImageView is shared by every call, and a volatile flag records whether it is attached.
 * showCloseBtn sets the icon and the click action, removes any copy already showing, and adds the
 * button as a 100×100 px window near the top-right corner. A click finishes the current activity
 * and runs the listener unless that activity's simple name is "MainActivity". In either case the
 * button is removed.
 */
package com.torvoro.baselibrary.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.IdRes;

import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.actv.ActivityManagerUtil;

public class VideoAdCloseView {

    /**
     * The button is built once from the application context, so it is never tied to an activity.
     */
    private static ImageView floatBtn = new ImageView(BaseApplication.instance());
    private static volatile boolean isShow = false;

    @SuppressLint("ResourceType")
    public static void showCloseBtn(@IdRes int icon, View.OnClickListener clickListener) {
        floatBtn.setImageResource(icon);
        floatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = ActivityManagerUtil.getInstance().getCurrentActivityWeakRef();
                // The activity is finished only when it exists and is not already finishing. The
                // listener still runs even when there is no current activity.
                if (activity == null || !"MainActivity".equals(activity.getClass().getSimpleName())) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                    // The listener receives null rather than the button view.
                    clickListener.onClick(null);
                }
                WindowManager windowManager = (WindowManager) BaseApplication.instance().getSystemService(Context.WINDOW_SERVICE);
                // The button is removed on every click, including when MainActivity is in front.
                windowManager.removeViewImmediate(floatBtn);
                isShow = false;
            }
        });
        WindowManager windowManager = (WindowManager) BaseApplication.instance().getSystemService(Context.WINDOW_SERVICE);
        // 设置LayoutParams相关参数，flags 不设置区域可触摸
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // 移除之前已添加的
        if (isShow) {
            // This clears any earlier copy, so a second call replaces the button instead of adding
            // a duplicate.
            windowManager.removeViewImmediate(floatBtn);
            isShow = false;
        }
        // This type replaces the one given to the constructor. On Android it needs API 26 or later
        // and the draw-over-other-apps permission.
        windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // 调整悬浮窗口至左上角
        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity

        windowManagerParams.x = UIUtils.getScreenWidth() - 100;
        // On a 1080 px wide screen, x = 1080 - 100 = 980, so the 100 px button ends at the right
        // edge, 100 px below the top.
        windowManagerParams.y = 100;

        floatBtn.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 设置悬浮窗口长宽数据

        windowManagerParams.width = 100;
        windowManagerParams.height = windowManagerParams.width;
        // After the removal above, the flag is false here, so the button is added and marked as
        // shown.
        if (!isShow) {
            windowManager.addView(floatBtn, windowManagerParams);
            isShow = true;
        }
    }
}
