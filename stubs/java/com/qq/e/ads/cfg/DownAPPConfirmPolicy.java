// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.cfg.DownAPPConfirmPolicy), not the real SDK:
// whether a download ad asks before downloading.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default
}
