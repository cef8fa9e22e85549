// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.VideoPreloadListener), not the real SDK:
// the result of NativeUnifiedADData.preloadVideo.
package com.qq.e.ads.nativ;

public interface VideoPreloadListener {
    void onVideoCached();

    void onVideoCacheFailed(int errorCode, String errorMsg);
}
