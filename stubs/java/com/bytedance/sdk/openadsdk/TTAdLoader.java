// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK:
// only the members this project calls, with plain behaviour (see TTAdImpl).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The TTAdNative of the stand-in. Every load ends in exactly one callback, posted to the main
 * looper: the requested number of ads (at least one), or onError(-1, "sdk not init") before
 * TTAdSdk.init.
 */
final class TTAdLoader implements TTAdNative {

    /** Set by TTAdSdk.init. */
    static volatile boolean initialised;

    private interface ErrorCallback {
        void onError(int code, String message);
    }

    private final Context context;

    TTAdLoader(Context context) {
        this.context = context;
    }

    private static boolean failIfNotInit(ErrorCallback callback) {
        if (initialised) {
            return false;
        }
        TTAdImpl.post(() -> callback.onError(-1, "sdk not init"));
        return true;
    }

    private List<TTAdImpl> ads(AdSlot slot) {
        List<TTAdImpl> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, slot.adCount); i++) {
            ads.add(new TTAdImpl(context, slot));
        }
        return ads;
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (failIfNotInit(listener::onError)) {
            return;
        }
        TTAdImpl ad = new TTAdImpl(context, adSlot);
        TTAdImpl.post(() -> listener.onRewardVideoAdLoad(ad));
    }

    /** The answer comes at once, so timeoutMs never runs out and onTimeout is not called. */
    @Override
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeoutMs) {
        if (failIfNotInit(listener::onError)) {
            return;
        }
        TTAdImpl ad = new TTAdImpl(context, adSlot);
        TTAdImpl.post(() -> listener.onSplashAdLoad(ad));
    }

    @Override
    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        if (failIfNotInit(listener::onError)) {
            return;
        }
        List<TTFeedAd> ads = new ArrayList<>(ads(adSlot));
        TTAdImpl.post(() -> listener.onFeedAdLoad(ads));
    }

    @Override
    public void loadNativeAd(AdSlot adSlot, NativeAdListener listener) {
        if (failIfNotInit(listener::onError)) {
            return;
        }
        List<TTNativeAd> ads = new ArrayList<>(ads(adSlot));
        TTAdImpl.post(() -> listener.onNativeAdLoad(ads));
    }

    @Override
    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, listener);
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        if (failIfNotInit(listener::onError)) {
            return;
        }
        TTAdImpl ad = new TTAdImpl(context, adSlot);
        TTAdImpl.post(() -> listener.onFullScreenVideoAdLoad(ad));
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, listener);
    }

    @Override
    public void loadExpressDrawFeedAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, listener);
    }

    private void loadExpress(AdSlot adSlot, NativeExpressAdListener listener) {
        if (failIfNotInit(listener::onError)) {
            return;
        }
        List<TTNativeExpressAd> ads = new ArrayList<>(ads(adSlot));
        TTAdImpl.post(() -> listener.onNativeExpressAdLoad(ads));
    }
}
