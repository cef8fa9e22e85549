/*
 * Base screen that sets up a full-screen window and then runs subclass setup in a fixed order:
 * layout, views, listeners, network request. On Android P and later it asks for a translucent
 * status bar and lets content extend into the display cutout. If that throws, or on older
 * versions, it hides the status bar instead. setWindowFlag runs before the content view is set, so
 * subclasses can still change window flags at that point.
 */
package com.torvoro.baselibrary.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.torvoro.baselibrary.utils.statuebar.StatusBarUtils;

public abstract class BaseActivity extends AppCompatActivity{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        System.out.println("time-1 " + System.currentTimeMillis());
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // When the activity is re-created from saved state, the whole restored fragment back
            // stack is popped at once before any layout is set.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //  0x04000000
                //刘海屏适配，全屏
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(lp);

            } catch (Exception e) {
                StatusBarUtils.hideStatusBar(this);
            }
        } else {
            StatusBarUtils.hideStatusBar(this); //  全屏
        }
        setWindowFlag();
        // The activity is finished before setContentView, so none of the subclass setup hooks run
        // for it.
        if (!isTaskRoot()) {
            //如果当前activity不是根Activity且有[MAIN]和[LAUNCHER]属性，则关闭该Activitiy
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        setContentView(getLayoutId());
        initViews();
        setListener();
        requestNetWork();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void setListener();

    protected abstract void requestNetWork();


    protected abstract void setWindowFlag();
}
