// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.banner2.UnifiedBannerADListener), not the real
// SDK: the events of a UnifiedBannerView.
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError adError);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
