// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.NativeUnifiedADData), not the real SDK:
// one self-rendered ad, which the app puts into its own layout.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {

    /** 1 and 4: one image, 2: video, 3: three images. */
    int getAdPatternType();

    void preloadVideo(VideoPreloadListener listener);

    void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener);

    /** logoParams places the ad's logo in the container; null puts it in the top right corner. */
    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                      List<View> clickViews, List<View> customClickViews);

    void bindImageViews(List<ImageView> imageViews, int defaultImageRes);
}
