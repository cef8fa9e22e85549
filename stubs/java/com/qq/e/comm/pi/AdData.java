// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.pi.AdData), not the real SDK: the data bound
// to a NativeExpressADView.
package com.qq.e.comm.pi;

public interface AdData {

    /** 1 and 4: one image, 2: video, 3: three images. */
    int getAdPatternType();
}
