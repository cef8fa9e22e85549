// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.cfg.BrowserType), not the real SDK: where a
// clicked ad would open its page.
package com.qq.e.ads.cfg;

public enum BrowserType {
    Sys
}
