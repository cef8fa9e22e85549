// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.managers.GDTADManager), not the real SDK:
// it only remembers that it was initialised and with which app id; the stand-in ads check it.
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.managers.status.APPStatus;

public class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    private volatile boolean initialized;
    private volatile APPStatus appStatus;

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void initWith(Context context, String appId) {
        appStatus = new APPStatus(appId);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Null until initWith has been called.
     */
    public APPStatus getAppStatus() {
        return appStatus;
    }
}
