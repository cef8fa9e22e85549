// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), not the real SDK:
// only the members this project calls, with plain behaviour (see KsAdImpl).
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The KsLoadManager of the stand-in. Every load ends in exactly one callback, posted to the main
 * looper: the requested number of ads (at least one, announced first by onRequestResult where the
 * listener has it), or onError(-1, "sdk not init") before KsAdSDK.init.
 */
final class KsLoader implements KsLoadManager {

    /** Set by KsAdSDK.init. */
    static volatile boolean initialised;

    private interface ErrorCallback {
        void onError(int code, String msg);
    }

    private static boolean failIfNotInit(ErrorCallback callback) {
        if (initialised) {
            return false;
        }
        KsAdImpl.post(() -> callback.onError(-1, "sdk not init"));
        return true;
    }

    private static List<KsAdImpl> ads(KsScene scene) {
        List<KsAdImpl> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, scene.adNum); i++) {
            ads.add(new KsAdImpl(scene));
        }
        return ads;
    }

    @Override
    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        if (failIfNotInit(listener::onError)) {
            return;
        }
        List<KsRewardVideoAd> ads = new ArrayList<>(ads(scene));
        KsAdImpl.post(() -> {
            listener.onRequestResult(ads.size());
            listener.onRewardVideoAdLoad(ads);
        });
    }

    @Override
    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        if (failIfNotInit(listener::onError)) {
            return;
        }
        KsAdImpl ad = new KsAdImpl(scene);
        KsAdImpl.post(() -> {
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(ad);
        });
    }

    @Override
    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        if (failIfNotInit(listener::onError)) {
            return;
        }
        List<KsFeedAd> ads = new ArrayList<>(ads(scene));
        KsAdImpl.post(() -> listener.onFeedAdLoad(ads));
    }

    @Override
    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        if (failIfNotInit(listener::onError)) {
            return;
        }
        List<KsInterstitialAd> ads = new ArrayList<>(ads(scene));
        KsAdImpl.post(() -> {
            listener.onRequestResult(ads.size());
            listener.onInterstitialAdLoad(ads);
        });
    }

    @Override
    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        if (failIfNotInit(listener::onError)) {
            return;
        }
        List<KsNativeAd> ads = new ArrayList<>(ads(scene));
        KsAdImpl.post(() -> listener.onNativeAdLoad(ads));
    }

    @Override
    public void loadDrawAd(KsScene scene, DrawAdListener listener) {
        if (failIfNotInit(listener::onError)) {
            return;
        }
        List<KsDrawAd> ads = new ArrayList<>(ads(scene));
        KsAdImpl.post(() -> listener.onDrawAdLoad(ads));
    }
}
