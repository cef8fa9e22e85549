// Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata.TalkingDataGA), not the
// real SDK: there is no analytics service here, so nothing is collected or sent.
package com.tendcloud.tenddata;

import android.content.Context;

public class TalkingDataGA {

    public static void init(Context context, String appId, String channel) {
    }

    public static void setVerboseLogDisabled() {
    }
}
