// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.rewardvideo.RewardVideoAD), not the real SDK:
// loading succeeds once GDTADManager is initialised; showing puts a full-screen solid-colour page
// with a word on it, "plays" for a few seconds, grants the reward and closes; its "跳过" closes it
// at once with no reward. No video, no sound, no network. Every event is posted to the main looper.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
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
import com.qq.e.comm.util.VideoAdValidity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoAD {

    /** How long a loaded ad stays showable. */
    private static final long VALID_MS = 30 * 60 * 1000L;
    /** How long the stand-in "video" plays. */
    private static final long PLAY_MS = 3000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RewardVideoADListener listener;
    private volatile long expireTimestamp;
    private volatile boolean shown;

    /** volumeOn is accepted for the real signature; the stand-in plays no sound. */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        if (!GDTADManager.getInstance().isInitialized()) {
            mainHandler.post(() -> listener.onError(new AdError(5004, "sdk not init")));
            return;
        }
        mainHandler.post(() -> {
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        shown = true;
        mainHandler.post(() -> {
            TextView page = new TextView(activity);
            page.setText("GDT 激励视频");
            page.setTextColor(Color.WHITE);
            page.setTextSize(28);
            page.setGravity(Gravity.CENTER);
            page.setBackgroundColor(Color.rgb(30, 110, 220));
            page.setOnClickListener(v -> listener.onADClick());

            FrameLayout content = new FrameLayout(activity);
            content.addView(page);
            TextView skip = new TextView(activity);
            skip.setText("跳过");
            skip.setTextColor(Color.WHITE);
            skip.setTextSize(20);
            content.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setCancelable(false);
            dialog.setContentView(content);
            dialog.show();
            listener.onADShow();
            listener.onADExpose();
            skip.setOnClickListener(v -> {
                mainHandler.removeCallbacksAndMessages(null);
                dialog.dismiss();
                listener.onADClose();
            });

            mainHandler.postDelayed(() -> {
                listener.onVideoComplete();
                Map<String, Object> reward = new HashMap<>();
                reward.put("transId", UUID.randomUUID().toString());
                listener.onReward(reward);
                dialog.dismiss();
                listener.onADClose();
            }, PLAY_MS);
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public VideoAdValidity checkValidity() {
        if (shown) {
            return VideoAdValidity.SHOWED;
        }
        if (SystemClock.elapsedRealtime() >= expireTimestamp) {
            return VideoAdValidity.OVERDUE;
        }
        return VideoAdValidity.VALID;
    }

    /** SystemClock.elapsedRealtime() based; 0 until loaded. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
