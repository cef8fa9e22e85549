// Stand-in for ByteDance's HumeSDK channel reader (com.bytedance.hume.readapk.HumeSDK), not the real
// SDK: the channel would be written into the APK by a channel packer; this build has none, so there
// is no channel.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    /** No channel in this package: null. */
    public static String getChannel(Context context) {
        return null;
    }
}
