// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.NativeExpressADView), not the real SDK:
// a solid-colour view with a word on it. render() measures it and reports success; it reports its
// exposure once it is attached to a window, and a tap as a click. Events are posted to the main
// looper.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {

    private final NativeExpressAD.NativeExpressADListener listener;
    private final int adWidth;
    private final int adHeight;
    private NativeExpressMediaListener mediaListener;
    private boolean exposed;
    private volatile boolean destroyed;

    NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        adWidth = adSize.width > 0 ? Math.round(adSize.width * metrics.density) : metrics.widthPixels;
        adHeight = adSize.height > 0 ? Math.round(adSize.height * metrics.density) : adWidth * 9 / 16;
        TextView label = StandIn.label(context, "GDT 原生广告");
        label.setOnClickListener(v -> listener.onADClicked(this));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, adHeight));
    }

    public void render() {
        StandIn.MAIN.post(() -> {
            if (destroyed) {
                return;
            }
            measure(MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.EXACTLY));
            listener.onRenderSuccess(this);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!exposed && !destroyed) {
            exposed = true;
            StandIn.MAIN.post(() -> listener.onADExposure(this));
        }
    }

    /** Kept for video ads; the stand-in's ads are image ads, so it is never called. */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public AdData getBoundData() {
        return () -> StandIn.PATTERN_IMAGE;
    }

    /** No more events after this. Safe from any thread: it touches no view. */
    public void destroy() {
        destroyed = true;
    }
}
