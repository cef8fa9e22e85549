// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.splash.SplashADZoomOutListener), not the real
// SDK: a SplashADListener that also hears of the splash shrinking into a corner.
package com.qq.e.ads.splash;

public interface SplashADZoomOutListener extends SplashADListener {
    void onZoomOut();

    boolean isSupportZoomOut();

    void onZoomOutPlayFinish();
}
