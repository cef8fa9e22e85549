// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.MediaView), not the real SDK: the frame
// a self-rendered video ad plays in; layouts inflate it.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
