// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK:
// only the members this project calls, with plain behaviour.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One loaded TT ad of any kind. Its view is a plain dark blue FrameLayout saying "TT 广告", made
 * once for the Context the TTAdNative was created with. It has no video and nothing to download,
 * so the video and download listeners are accepted and never called. A tap on the ad raises the
 * click callback of the listener set for it. Every event is posted to the main looper:
 * <ul>
 * <li>reward: a page over the activity, onAdShow; {@link #PLAY_MS} later onVideoComplete,
 * onRewardVerify(true, 1, "reward", 0, ""), the page closes, onAdClose; its "跳过" closes it at
 * once with onSkippedVideo, onAdClose;</li>
 * <li>full screen video: the same page, onAdShow, then onVideoComplete, onAdClose, or onSkippedVideo,
 * onAdClose;</li>
 * <li>splash: onAdShow once the view is attached, onAdTimeOver {@link #SPLASH_MS} later, or
 * onAdSkip on its "跳过" instead;</li>
 * <li>express: render() gives onRenderSuccess with the detached view and its size in dp, then
 * onAdShow once the view is attached; with a dislike callback set, its "关闭" selects it;</li>
 * <li>feed: onAdShow once the registered container is attached.</li>
 * </ul>
 */
final class TTAdImpl implements TTRewardVideoAd, TTSplashAd, TTNativeExpressAd, TTFullScreenVideoAd, TTFeedAd {

    static final long SPLASH_MS = 3000;
    static final long PLAY_MS = 3000;

    /** Not a download ad (4 would be one). */
    private static final int INTERACTION_TYPE = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final AdSlot slot;
    private final String requestId = UUID.randomUUID().toString();

    private FrameLayout adView;
    private boolean shown;

    private TTRewardVideoAd.RewardAdInteractionListener rewardListener;
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenListener;
    private TTNativeExpressAd.ExpressAdInteractionListener expressListener;
    private TTSplashAd.AdInteractionListener splashListener;
    private TTNativeAd.AdInteractionListener feedListener;

    TTAdImpl(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    private FrameLayout view() {
        if (adView == null) {
            adView = solid(context);
        }
        return adView;
    }

    private FrameLayout solid(Context context) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(0xFF0D47A1);
        control(view, "TT 广告", Gravity.CENTER, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(this::tap);
        return view;
    }

    /** A word on the ad; tapping it runs onTap when there is one. */
    private static void control(FrameLayout view, String word, int gravity, View.OnClickListener onTap) {
        TextView text = new TextView(view.getContext());
        text.setText(word);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        if (onTap != null) {
            text.setOnClickListener(onTap);
        }
        view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    /** A tap on the ad: the click callback of the listener set for it. */
    private void tap(View v) {
        if (expressListener != null) {
            expressListener.onAdClicked(v, INTERACTION_TYPE);
        }
        if (splashListener != null) {
            splashListener.onAdClicked(v, INTERACTION_TYPE);
        }
        if (feedListener != null) {
            feedListener.onAdClicked(v, this);
        }
        if (rewardListener != null) {
            rewardListener.onAdVideoBarClick();
        }
        if (fullScreenListener != null) {
            fullScreenListener.onAdVideoBarClick();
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

    // ---- shared ----

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
        // Nothing to download.
    }

    @Override
    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    // ---- reward video ----

    @Override
    public void setRewardAdInteractionListener(TTRewardVideoAd.RewardAdInteractionListener listener) {
        rewardListener = listener;
    }

    @Override
    public void setShowDownLoadBar(boolean show) {
        // Nothing to download.
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        TTRewardVideoAd.RewardAdInteractionListener l = rewardListener;
        if (l == null) {
            return;
        }
        showPage(activity, l::onAdShow, () -> {
            l.onVideoComplete();
            l.onRewardVerify(true, 1, "reward", 0, "");
            l.onAdClose();
        }, () -> {
            l.onSkippedVideo();
            l.onAdClose();
        });
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("request_id", requestId);
        return info;
    }

    // ---- splash ----

    @Override
    public View getSplashView() {
        return view();
    }

    @Override
    public void setSplashInteractionListener(TTSplashAd.AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        splashListener = listener;
        FrameLayout v = view();
        Runnable timeOver = listener::onAdTimeOver;
        control(v, "跳过", Gravity.TOP | Gravity.END, skip -> {
            MAIN.removeCallbacks(timeOver);
            listener.onAdSkip();
        });
        whenShown(v, () -> {
            listener.onAdShow(v, INTERACTION_TYPE);
            MAIN.postDelayed(timeOver, SPLASH_MS);
        });
    }

    // ---- express (static, banner, draw) ----

    @Override
    public void setExpressInteractionListener(TTNativeExpressAd.ExpressAdInteractionListener listener) {
        expressListener = listener;
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        control(view(), "关闭", Gravity.TOP | Gravity.END, v -> callback.onSelected(0, "关闭", false));
    }

    /** The view gets the slot's express size; a height of 0 follows the image aspect (or 16:9). */
    @Override
    public void render() {
        post(() -> {
            TTNativeExpressAd.ExpressAdInteractionListener l = expressListener;
            if (l == null) {
                return;
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float width = slot.expressWidth > 0 ? slot.expressWidth : dm.widthPixels / dm.density;
            float height = slot.expressHeight > 0 ? slot.expressHeight
                    : slot.imageWidth > 0 && slot.imageHeight > 0 ? width * slot.imageHeight / slot.imageWidth
                    : width * 9 / 16;
            View v = view();
            int widthPx = Math.round(width * dm.density);
            int heightPx = Math.round(height * dm.density);
            v.setMinimumWidth(widthPx);
            v.setMinimumHeight(heightPx);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = widthPx;
            lp.height = heightPx;
            v.setLayoutParams(lp);
            l.onRenderSuccess(v, width, height);
            whenShown(v, () -> {
                if (expressListener != null) {
                    expressListener.onAdShow(v, INTERACTION_TYPE);
                }
            });
        });
    }

    /** No further events after this. */
    @Override
    public void destroy() {
        expressListener = null;
    }

    @Override
    public void setVideoAdListener(TTNativeExpressAd.ExpressVideoAdListener listener) {
        // No video.
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        // No video.
    }

    @Override
    public View getExpressAdView() {
        return view();
    }

    // ---- full screen video ----

    @Override
    public void setFullScreenVideoAdInteractionListener(TTFullScreenVideoAd.FullScreenVideoAdInteractionListener listener) {
        fullScreenListener = listener;
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener l = fullScreenListener;
        if (l == null) {
            return;
        }
        showPage(activity, l::onAdShow, () -> {
            l.onVideoComplete();
            l.onAdClose();
        }, () -> {
            l.onSkippedVideo();
            l.onAdClose();
        });
    }

    // ---- feed ----

    @Override
    public void setVideoAdListener(TTFeedAd.VideoAdListener listener) {
        // No video.
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, View clickView, TTNativeAd.AdInteractionListener listener) {
        if (listener != null) {
            feedListener = listener;
            whenShown(container, () -> listener.onAdShow(this));
        }
    }

    @Override
    public void setActivityForDownloadApp(Activity activity) {
        // Nothing to download.
    }

    @Override
    public View getAdView() {
        return view();
    }

    /** The slot's image size in px, 1280 x 720 when it asks for none. */
    @Override
    public int getAdViewWidth() {
        return slot.imageWidth > 0 && slot.imageHeight > 0 ? slot.imageWidth : 1280;
    }

    @Override
    public int getAdViewHeight() {
        return slot.imageWidth > 0 && slot.imageHeight > 0 ? slot.imageHeight : 720;
    }
}
