// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), not the real SDK:
// only the members this project calls, with plain behaviour (see KsAdImpl).
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {

    private static final KsLoadManager LOAD_MANAGER = new KsLoader();

    /** Init always succeeds: loads work from now on. */
    public static void init(Context context, SdkConfig config) {
        KsLoader.initialised = true;
    }

    /** Available before init; its loads fail with onError until init. */
    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
