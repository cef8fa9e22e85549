// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener),
// not the real SDK: the video events of a video interstitial. The stand-in's interstitials are
// image ads, so none of these fire.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady(long videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(AdError adError);

    void onVideoPageOpen();

    void onVideoPageClose();
}
