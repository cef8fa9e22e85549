// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.banner2.UnifiedBannerView), not the real SDK:
// a view that, once loaded, shows a solid colour with a word on it. loadAD reports onADReceive, or
// onNoAD when GDTADManager is not initialised; the exposure is reported once the banner is attached
// to a window, and a tap as a click. It can be built on any thread; events are posted to the main
// looper.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UnifiedBannerADListener listener;
    private boolean exposed;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /** Seconds between banner rotations; the stand-in has one banner, so it never rotates. */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        if (!GDTADManager.getInstance().isInitialized()) {
            mainHandler.post(() -> listener.onNoAD(new AdError(5004, "sdk not init")));
            return;
        }
        mainHandler.post(() -> {
            TextView label = new TextView(getContext());
            label.setText("GDT Banner 广告");
            label.setTextColor(Color.WHITE);
            label.setTextSize(18);
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(Color.rgb(30, 110, 220));
            label.setOnClickListener(v -> listener.onADClicked());
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            listener.onADReceive();
            reportExposure();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportExposure();
    }

    /** Once, when the banner is both loaded and on screen. Main thread only. */
    private void reportExposure() {
        if (loaded && !exposed && !destroyed && isAttachedToWindow()) {
            exposed = true;
            mainHandler.post(listener::onADExposure);
        }
    }

    /** No more events after this. Safe from any thread: it touches no view. */
    public void destroy() {
        destroyed = true;
    }
}
