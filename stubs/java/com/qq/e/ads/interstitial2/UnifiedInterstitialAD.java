// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.interstitial2.UnifiedInterstitialAD), not the
// real SDK: loading succeeds once GDTADManager is initialised; showAsPopupWindow pops up a
// solid-colour square with a word on it, which closes by itself after three seconds (or on Back or
// its "跳过").
// It is an image ad. Every event is posted to the main looper.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class UnifiedInterstitialAD {

    private static final long SHOW_MS = 3000L;
    /** 1 and 4: one image, 2: video, 3: three images. */
    private static final int PATTERN_IMAGE = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private volatile boolean loaded;
    private volatile boolean shown;
    private volatile boolean destroyed;
    private volatile Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener,
                                 Map<String, String> extras) {
        this.activity = activity;
        this.listener = listener;
    }

    public int getAdPatternType() {
        return PATTERN_IMAGE;
    }

    /** Kept for video ads; this stand-in's ads are image ads, so it is never called. */
    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /** Image ads: video settings have nothing to act on. */
    public void setVideoOption(VideoOption videoOption) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void loadAD() {
        if (!GDTADManager.getInstance().isInitialized()) {
            mainHandler.post(() -> listener.onNoAD(new AdError(5004, "sdk not init")));
            return;
        }
        mainHandler.post(() -> {
            loaded = true;
            listener.onADReceive();
            listener.onRenderSuccess();
        });
    }

    /** Loaded, not shown yet and not destroyed. */
    public boolean isValid() {
        return loaded && !shown && !destroyed;
    }

    public void showAsPopupWindow() {
        shown = true;
        mainHandler.post(() -> {
            TextView view = new TextView(activity);
            view.setText("GDT 插屏广告");
            view.setTextColor(Color.WHITE);
            view.setTextSize(24);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.rgb(30, 110, 220));
            view.setOnClickListener(v -> listener.onADClicked());
            int side = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;

            Dialog popup = new Dialog(activity);
            FrameLayout content = new FrameLayout(activity);
            content.addView(view);
            TextView skip = new TextView(activity);
            skip.setText("跳过");
            skip.setTextColor(Color.WHITE);
            skip.setTextSize(20);
            skip.setOnClickListener(v -> popup.dismiss());
            content.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popup.setContentView(content, new ViewGroup.LayoutParams(side, side));
            popup.setOnDismissListener(d -> listener.onADClosed());
            dialog = popup;
            popup.show();
            listener.onADOpened();
            listener.onADExposure();
            mainHandler.postDelayed(popup::dismiss, SHOW_MS);
        });
    }

    /** Closes the popup if it is open (onADClosed follows). */
    public void close() {
        Dialog popup = dialog;
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
