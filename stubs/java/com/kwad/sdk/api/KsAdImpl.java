// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), not the real SDK:
// only the members this project calls, with plain behaviour.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One loaded KS ad of any kind. Its view is a plain amber FrameLayout saying "KS 广告", made once
 * for the Context first passed in. It plays no video and offers nothing to download, so the video
 * play and download listeners are accepted and never called. Every event is posted to the main
 * looper:
 * <ul>
 * <li>reward: onVideoPlayStart, onVideoPlayEnd, onRewardVerify, onPageDismiss;</li>
 * <li>interstitial: onAdShow, onVideoPlayStart, onVideoPlayEnd, onAdClosed, onPageDismiss;</li>
 * <li>splash: onAdShowStart once the view is attached, onAdShowEnd {@link #SPLASH_MS} later;</li>
 * <li>feed, native, draw: onAdShow once the view (native: the registered container) is attached.</li>
 * </ul>
 */
final class KsAdImpl implements KsRewardVideoAd, KsSplashScreenAd, KsFeedAd, KsInterstitialAd, KsNativeAd, KsDrawAd {

    static final long SPLASH_MS = 3000;

    /** Not a download ad (1 would be one). */
    private static final int INTERACTION_TYPE = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final KsScene scene;

    private View adView;
    private boolean shown;
    private boolean played;

    private KsRewardVideoAd.RewardAdInteractionListener rewardListener;
    private KsInterstitialAd.AdInteractionListener interstitialListener;
    private KsFeedAd.AdInteractionListener feedListener;
    private KsDrawAd.AdInteractionListener drawListener;

    KsAdImpl(KsScene scene) {
        this.scene = scene;
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    private View view(Context context) {
        if (adView == null) {
            FrameLayout view = new FrameLayout(context);
            view.setBackgroundColor(0xFFFFB300);
            TextView text = new TextView(context);
            text.setText("KS 广告");
            text.setTextColor(Color.BLACK);
            text.setTextSize(20);
            view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            adView = view;
        }
        return adView;
    }

    /** Runs r on the main looper once, when v is attached to a window (at once if it already is). */
    private void whenShown(View v, Runnable r) {
        post(() -> {
            if (v.isAttachedToWindow()) {
                showOnce(r);
                return;
            }
            v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    v.removeOnAttachStateChangeListener(this);
                    post(() -> showOnce(r));
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        });
    }

    private void showOnce(Runnable r) {
        if (!shown) {
            shown = true;
            r.run();
        }
    }

    // ---- reward video ----

    /** Until it has been played. */
    @Override
    public boolean isAdEnable() {
        return !played;
    }

    @Override
    public void setRewardAdInteractionListener(KsRewardVideoAd.RewardAdInteractionListener listener) {
        rewardListener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        played = true;
        KsRewardVideoAd.RewardAdInteractionListener l = rewardListener;
        if (l == null) {
            return;
        }
        post(l::onVideoPlayStart);
        post(l::onVideoPlayEnd);
        post(l::onRewardVerify);
        post(l::onPageDismiss);
    }

    // ---- splash ----

    @Override
    public View getView(Context context, KsSplashScreenAd.SplashScreenAdInteractionListener listener) {
        View v = view(context);
        if (listener != null) {
            whenShown(v, () -> {
                listener.onAdShowStart();
                MAIN.postDelayed(listener::onAdShowEnd, SPLASH_MS);
            });
        }
        return v;
    }

    /** The splash never shrinks to a mini window here, so there is none to show. */
    @Override
    public boolean showSplashMiniWindowIfNeeded(Context context, KsSplashScreenAd.SplashScreenAdInteractionListener listener, Rect rect) {
        return false;
    }

    // ---- feed ----

    /** No bidding price. */
    @Override
    public int getECPM() {
        return 0;
    }

    @Override
    public void setAdInteractionListener(KsFeedAd.AdInteractionListener listener) {
        feedListener = listener;
    }

    /** As wide as the parent, 16:9 of the scene's width when it names one. */
    @Override
    public View getFeedView(Context context) {
        View v = view(context);
        if (scene.width > 0) {
            v.getLayoutParams().height = scene.width * 9 / 16;
        }
        whenShown(v, () -> {
            if (feedListener != null) {
                feedListener.onAdShow();
            }
        });
        return v;
    }

    // ---- interstitial ----

    @Override
    public void setAdInteractionListener(KsInterstitialAd.AdInteractionListener listener) {
        interstitialListener = listener;
    }

    @Override
    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        KsInterstitialAd.AdInteractionListener l = interstitialListener;
        if (l == null) {
            return;
        }
        post(l::onAdShow);
        post(l::onVideoPlayStart);
        post(l::onVideoPlayEnd);
        post(l::onAdClosed);
        post(l::onPageDismiss);
    }

    // ---- native ----

    /** 1: a video ad. */
    @Override
    public int getMaterialType() {
        return 1;
    }

    @Override
    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    @Override
    public void setDownloadListener(KsAppDownloadListener listener) {
        // Nothing to download.
    }

    @Override
    public void setVideoPlayListener(KsNativeAd.VideoPlayListener listener) {
        // No video plays.
    }

    @Override
    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        return view(context);
    }

    /** The material's size: 1280 x 720. */
    @Override
    public int getVideoWidth() {
        return 1280;
    }

    @Override
    public int getVideoHeight() {
        return 720;
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, KsNativeAd.AdInteractionListener listener) {
        if (listener != null) {
            whenShown(container, () -> listener.onAdShow(this));
        }
    }

    // Not an app download ad, so it carries no app details.

    @Override
    public String getAppName() {
        return "";
    }

    @Override
    public String getAppPackageName() {
        return "";
    }

    @Override
    public String getAppVersion() {
        return "";
    }

    @Override
    public String getCorporationName() {
        return "";
    }

    @Override
    public long getAppPackageSize() {
        return 0;
    }

    @Override
    public String getAppPrivacyUrl() {
        return "";
    }

    @Override
    public String getPermissionInfo() {
        return "";
    }

    @Override
    public float getAppScore() {
        return 0;
    }

    @Override
    public String getAppDownloadCountDes() {
        return "";
    }

    @Override
    public String getAppIconUrl() {
        return "";
    }

    @Override
    public String getActionDescription() {
        return "查看详情";
    }

    // ---- draw ----

    @Override
    public void setAdInteractionListener(KsDrawAd.AdInteractionListener listener) {
        drawListener = listener;
    }

    @Override
    public View getDrawView(Context context) {
        View v = view(context);
        whenShown(v, () -> {
            if (drawListener != null) {
                drawListener.onAdShow();
            }
        });
        return v;
    }
}
