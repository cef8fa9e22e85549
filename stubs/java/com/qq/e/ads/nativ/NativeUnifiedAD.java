// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.NativeUnifiedAD), not the real SDK:
// loadData(n) hands n self-rendered ads to onADLoaded, or onNoAD when GDTADManager is not
// initialised. The ads are single-image ads whose images are solid-colour pictures with a word on
// them. Events are posted to the main looper.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * loadData posts to the main looper either onNoAD with the init error or a list of count
 * UnifiedData ads, ignoring context and posId. Each ad reports pattern 1, yet bindMediaView shows
 * a label and reports start, then completion 3 s later. bindAdToView only adds a 广告 logo and,
 * unlike the GDT SDK, registers none of the click views.
 */
public class NativeUnifiedAD {

    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    public void loadData(int count) {
        AdError error = StandIn.initError();
        if (error != null) {
            StandIn.MAIN.post(() -> listener.onNoAD(error));
            return;
        }
        StandIn.MAIN.post(() -> {
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new UnifiedData());
            }
            listener.onADLoaded(ads);
        });
    }

    /** The stand-in's ads open no page and download nothing, so these settings have nothing to act on. */
    public void setBrowserType(BrowserType browserType) {
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    private static class UnifiedData implements NativeUnifiedADData {

        private static final long PLAY_MS = 3000L;

        @Override
        public int getAdPatternType() {
            return StandIn.PATTERN_IMAGE;
        }

        @Override
        public void preloadVideo(VideoPreloadListener listener) {
            StandIn.MAIN.post(listener::onVideoCached);
        }

        @Override
        public void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener) {
            mediaView.removeAllViews();
            mediaView.addView(StandIn.label(mediaView.getContext(), "GDT 视频广告"),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            StandIn.MAIN.post(listener::onVideoStart);
            StandIn.MAIN.postDelayed(listener::onVideoCompleted, PLAY_MS);
        }

        @Override
        public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                                 List<View> clickViews, List<View> customClickViews) {
            if (container == null) {
                return;
            }
            TextView logo = StandIn.label(context, "广告");
            logo.setTextSize(12);
            container.addView(logo, logoParams != null ? logoParams
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        @Override
        public void bindImageViews(List<ImageView> imageViews, int defaultImageRes) {
            for (ImageView imageView : imageViews) {
                imageView.setImageBitmap(StandIn.picture("GDT 广告"));
            }
        }
    }
}
