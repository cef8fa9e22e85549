// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK:
// only the members this project calls, with plain behaviour (see TTAdImpl).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new TTAdLoader(context);
        }

        @Override
        public String getSDKVersion() {
            return "stand-in";
        }

        @Override
        public void requestPermissionIfNecessary(Context context) {
            // The stand-in needs no permission.
        }
    };

    /** Init always succeeds: loads work from now on, and success() follows on the main looper. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        TTAdLoader.initialised = true;
        if (callback != null) {
            TTAdImpl.post(callback::success);
        }
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static void updateAdConfig(TTAdConfig config) {
        // The stand-in uses none of the config's settings.
    }
}
