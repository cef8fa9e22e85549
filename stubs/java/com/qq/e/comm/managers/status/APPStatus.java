// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.managers.status.APPStatus), not the real SDK:
// holds the app id given to GDTADManager.initWith.
package com.qq.e.comm.managers.status;

public class APPStatus {

    private final String appId;

    public APPStatus(String appId) {
        this.appId = appId;
    }

    public String getAPPID() {
        return appId;
    }
}
