/*
 * Checks that StaticAdBg, given a container and started, sets a GradientDrawable background whose
 * orientation steps through all eight directions, one step per 200 ms on the main looper, and that
 * stop freezes the background. Samples are taken between looper advances, so each one reflects
 * exactly the ticks that have run.
 */
package com.torvoro.baselibrary.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StaticAdBgTest {

    @Test
    public void gradientTurnsOneEighthEvery200msUntilStopped() {
        View container = new View(RuntimeEnvironment.getApplication());
        StaticAdBg bg = new StaticAdBg().setContainer(container);
        bg.start();
        // Nine samples cover a full turn of eight steps plus the wrap back to TOP_BOTTOM.
        Orientation[] seen = new Orientation[9];
        for (int i = 0; i < seen.length; i++) {
            // Running only what is due now makes the first sample the starting orientation, before
            // any 200 ms delay has passed.
            shadowOf(Looper.getMainLooper()).idle();
            seen[i] = ((GradientDrawable) container.getBackground()).getOrientation();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertArrayEquals(new Orientation[]{Orientation.TOP_BOTTOM, Orientation.TR_BL, Orientation.RIGHT_LEFT,
                Orientation.BR_TL, Orientation.BOTTOM_TOP, Orientation.BL_TR, Orientation.LEFT_RIGHT,
                Orientation.TL_BR, Orientation.TOP_BOTTOM}, seen);

        // After stop a full second, five periods, passes; the very same Drawable must remain, so
        // neither a new background nor further ticks may appear.
        bg.stop();
        Drawable last = container.getBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(last, container.getBackground());
    }
}
