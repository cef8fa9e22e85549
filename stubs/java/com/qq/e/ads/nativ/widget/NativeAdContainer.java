// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.widget.NativeAdContainer), not the real
// SDK: the root frame of a self-rendered ad's layout; layouts inflate it.
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
