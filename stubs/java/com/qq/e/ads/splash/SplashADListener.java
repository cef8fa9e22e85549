// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.splash.SplashADListener), not the real SDK:
// the events of a SplashAD.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onNoAD(AdError adError);

    void onADExposure();

    /** Milliseconds the splash will still be shown. */
    void onADTick(long millisUntilFinished);

    /** expireTimestamp is SystemClock.elapsedRealtime() based. */
    void onADLoaded(long expireTimestamp);

    void onADPresent();

    void onADDismissed();

    void onADClicked();
}
