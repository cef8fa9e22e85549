package com.torvoro.baselibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torvoro.baselibrary.base.BaseApplication;

/**
 * One held toast, shown on the main thread whatever thread calls. A null context falls back to
 * the application; without one the message is skipped.
 */
public class TToast {
    private static Toast sToast;

    public static void show(Context context, final String msg) {
        if (context == null) {
            context = BaseApplication.instance();
        }
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(appContext, msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(appContext, msg);
                }
            });
        }
    }

    private static void showToast(Context context, String msg) {
        if (sToast == null) {
            sToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(msg);
        }
        sToast.show();
    }

    public static void reset() {
        sToast = null;
    }
}
