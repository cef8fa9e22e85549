// Stand-in for Meituan's Walle channel reader (com.meituan.android.walle.WalleChannelReader), not
// the real library: the channel would be written into the APK's signing block by the Walle packer;
// this build has none, so there is no channel.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {

    /** No channel in this package: null. */
    public static String getChannel(Context context) {
        return null;
    }
}
