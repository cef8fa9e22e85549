// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.util.AdError), not the real SDK: an error code
// and message handed to the stand-in ads' error callbacks.
package com.qq.e.comm.util;

public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
