// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.splash.SplashAD), not the real SDK: fetching
// succeeds once GDTADManager is initialised; showing adds a solid-colour view with a word on it to
// the container, counts down and dismisses after three seconds, or at once on its "跳过". It plays
// no video, so it never zooms out. Every event is posted to the main looper.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class SplashAD {

    private static final long VALID_MS = 30 * 60 * 1000L;
    private static final long SHOW_MS = 3000L;
    private static final long TICK_MS = 1000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        if (!GDTADManager.getInstance().isInitialized()) {
            mainHandler.post(() -> listener.onNoAD(new AdError(5004, "sdk not init")));
            return;
        }
        mainHandler.post(() -> listener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MS));
    }

    public void showAd(ViewGroup container) {
        mainHandler.post(() -> {
            TextView view = new TextView(container.getContext());
            view.setText("GDT 开屏广告");
            view.setTextColor(Color.WHITE);
            view.setTextSize(28);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.rgb(30, 110, 220));
            view.setOnClickListener(v -> listener.onADClicked());
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TextView skip = new TextView(container.getContext());
            skip.setText("跳过");
            skip.setTextColor(Color.WHITE);
            skip.setTextSize(20);
            skip.setOnClickListener(v -> {
                mainHandler.removeCallbacksAndMessages(null);
                listener.onADDismissed();
            });
            container.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            listener.onADPresent();
            listener.onADExposure();
            for (long passed = 0; passed < SHOW_MS; passed += TICK_MS) {
                final long left = SHOW_MS - passed;
                mainHandler.postDelayed(() -> listener.onADTick(left), passed);
            }
            mainHandler.postDelayed(listener::onADDismissed, SHOW_MS);
        });
    }

    /**
     * Told by the app that its zoom-out animation ended. This stand-in never zooms out (it never
     * calls onZoomOut), so there is no zoomed-out playback to go on with.
     */
    public void zoomOutAnimationFinish() {
    }
}
