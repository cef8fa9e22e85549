/*
 * Animates a view's background as a rounded four-colour gradient whose direction turns one step
 * every 200 ms. Callers pass the view to setContainer, then call start. stop cancels the timer and
 * drops it, so any later start does nothing.
 */
package com.torvoro.baselibrary.widgets;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.View;

import com.torvoro.baselibrary.utils.UIUtils;

public class StaticAdBg {

    private int counter = 0;
    private GradientDrawable.Orientation[] orientations = new GradientDrawable.Orientation[]{
            GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TR_BL,
            GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.BR_TL,
            GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BL_TR,
            GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.TL_BR};

    private View vBg;

    /**
     * Integer.MAX_VALUE milliseconds is about 24.8 days, so the timer keeps ticking until stop is
     * called.
     */
    private CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 200) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick builds a new drawable with the same corner radius and colours and changes
            // only its orientation.
            GradientDrawable g = new GradientDrawable();
            g.setCornerRadius(UIUtils.dip2px(10));
            int[] colors = new int[]{Color.parseColor("#0084FF"), Color.parseColor("#00FF00"), Color.parseColor("#FFFF00"), Color.parseColor("#FF00FF")};
            g.setColors(colors);
            // The counter steps through the eight orientations in order: tick 0 draws TOP_BOTTOM,
            // tick 1 TR_BL, and tick 8 comes back to TOP_BOTTOM.
            g.setOrientation(orientations[counter++ % 8]);
            vBg.setBackground(g);
        }

        @Override
        public void onFinish() {

        }
    };

    public StaticAdBg setContainer(View vBg) {
        this.vBg = vBg;
        return this;
    }

    public void start() {
        // start does nothing until a container has been set, or once stop has run.
        if (timer != null && vBg != null) {
            timer.start();
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        this.timer = null;
    }
}
