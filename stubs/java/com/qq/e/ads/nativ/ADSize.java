// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.ADSize), not the real SDK: the size of a
// NativeExpressADView in dp; -1 means full width, -2 means a height that follows the width.
package com.qq.e.ads.nativ;

public class ADSize {

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
