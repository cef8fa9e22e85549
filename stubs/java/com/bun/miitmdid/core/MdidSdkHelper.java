// Stand-in for the MSA OAID SDK (com.bun.miitmdid.core.MdidSdkHelper), not the real SDK: it answers
// as on a device without an MSA identifier service: the listener hears isSupport = false with no
// supplier, and an error code is returned.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    /** Non-zero, i.e. not a success: the device does not support the identifier service. */
    private static final int ERROR_DEVICE_NOT_SUPPORTED = 1;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return ERROR_DEVICE_NOT_SUPPORTED;
    }
}
