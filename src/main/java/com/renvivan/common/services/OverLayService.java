/*
 * Keeps a static flag that is true from creation, and again on every start command, until
 * destruction, so other code can read it without binding. onBind returns null, so the service can
 * only be started, not bound.
 */
package com.renvivan.common.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Marks, through isStarted, whether the overlay service is running. WelcomeActivity stops it.
 */
public class OverLayService extends Service {

    public static boolean isStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isStarted = true;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        isStarted = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
