// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), not the real SDK:
// only the members this project calls, with plain behaviour.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One loaded KS ad of any kind. Its view is a plain amber FrameLayout saying "KS 广告", made once
 * for the Context first passed in. It plays no video and offers nothing to download, so the video
 * play and download listeners are accepted and never called. A tap on the ad raises the click
 * callback of the listener set for it. Every event is posted to the main looper:
 * <ul>
 * <li>reward: a page over the activity, onVideoPlayStart; {@link #PLAY_MS} later onVideoPlayEnd,
 * onRewardVerify, the page closes, onPageDismiss; its "跳过" closes it at once with
 * onVideoSkipToEnd(the time played), onPageDismiss;</li>
 * <li>interstitial: the same page, onAdShow, onVideoPlayStart, then onVideoPlayEnd, onAdClosed,
 * onPageDismiss, or onSkippedAd, onPageDismiss;</li>
 * <li>splash: onAdShowStart once the view is attached, onAdShowEnd {@link #SPLASH_MS} later, or
 * onSkippedAd on its "跳过" instead;</li>
 * <li>feed, native, draw: onAdShow once the view (native: the registered container) is attached.</li>
 * </ul>
 */
final class KsAdImpl implements KsRewardVideoAd, KsSplashScreenAd, KsFeedAd, KsInterstitialAd, KsNativeAd, KsDrawAd {

    static final long SPLASH_MS = 3000;
    static final long PLAY_MS = 3000;

    /** Not a download ad (1 would be one). */
    private static final int INTERACTION_TYPE = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final KsScene scene;

    private FrameLayout adView;
    private boolean shown;
    private boolean played;
    private long playStart;

    private KsRewardVideoAd.RewardAdInteractionListener rewardListener;
    private KsInterstitialAd.AdInteractionListener interstitialListener;
    private KsFeedAd.AdInteractionListener feedListener;
    private KsDrawAd.AdInteractionListener drawListener;
    private KsSplashScreenAd.SplashScreenAdInteractionListener splashListener;
    private KsNativeAd.AdInteractionListener nativeListener;

    KsAdImpl(KsScene scene) {
        this.scene = scene;
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    private FrameLayout view(Context context) {
        if (adView == null) {
            adView = solid(context);
        }
        return adView;
    }

    private FrameLayout solid(Context context) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(0xFFFFB300);
        control(view, "KS 广告", Gravity.CENTER, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(this::tap);
        return view;
    }

    /** A word on the ad; tapping it runs onTap when there is one. */
    private static void control(FrameLayout view, String word, int gravity, View.OnClickListener onTap) {
        TextView text = new TextView(view.getContext());
        text.setText(word);
        text.setTextColor(Color.BLACK);
        text.setTextSize(20);
        if (onTap != null) {
            text.setOnClickListener(onTap);
        }
        view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    /** A tap on the ad: the click callback of the listener set for it. */
    private void tap(View v) {
        if (rewardListener != null) {
            rewardListener.onAdClicked();
        }
        if (interstitialListener != null) {
            interstitialListener.onAdClicked();
        }
        if (feedListener != null) {
            feedListener.onAdClicked();
        }
        if (drawListener != null) {
            drawListener.onAdClicked();
        }
        if (splashListener != null) {
            splashListener.onAdClicked();
        }
        if (nativeListener != null) {
            nativeListener.onAdClicked(v, this);
        }
    }

    /**
     * Puts a page with the ad and a "跳过" over the activity and runs shown. After PLAY_MS the page
     * closes and ended runs; a tap on "跳过" closes it at once and runs skipped instead.
     */
    private void showPage(Activity activity, Runnable shown, Runnable ended, Runnable skipped) {
        post(() -> {
            FrameLayout page = solid(activity);
            Runnable end = () -> close(page, ended);
            control(page, "跳过", Gravity.TOP | Gravity.END, v -> {
                MAIN.removeCallbacks(end);
                close(page, skipped);
            });
            activity.addContentView(page, page.getLayoutParams());
            playStart = SystemClock.uptimeMillis();
            shown.run();
            MAIN.postDelayed(end, PLAY_MS);
        });
    }

    /** Takes the page off the screen and runs then, once. */
    private static void close(View page, Runnable then) {
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
            then.run();
        }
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
        showPage(activity, l::onVideoPlayStart, () -> {
            l.onVideoPlayEnd();
            l.onRewardVerify();
            l.onPageDismiss();
        }, () -> {
            l.onVideoSkipToEnd(SystemClock.uptimeMillis() - playStart);
            l.onPageDismiss();
        });
    }

    // ---- splash ----

    @Override
    public View getView(Context context, KsSplashScreenAd.SplashScreenAdInteractionListener listener) {
        FrameLayout v = view(context);
        if (listener != null) {
            splashListener = listener;
            Runnable showEnd = listener::onAdShowEnd;
            control(v, "跳过", Gravity.TOP | Gravity.END, skip -> {
                MAIN.removeCallbacks(showEnd);
                listener.onSkippedAd();
            });
            whenShown(v, () -> {
                listener.onAdShowStart();
                MAIN.postDelayed(showEnd, SPLASH_MS);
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
        showPage(activity, () -> {
            l.onAdShow();
            l.onVideoPlayStart();
        }, () -> {
            l.onVideoPlayEnd();
            l.onAdClosed();
            l.onPageDismiss();
        }, () -> {
            l.onSkippedAd();
            l.onPageDismiss();
        });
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
            nativeListener = listener;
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
