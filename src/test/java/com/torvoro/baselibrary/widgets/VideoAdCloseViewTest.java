/*
 * Checks VideoAdCloseView.showCloseBtn, which adds a floating close image as a window overlay over
 * the current activity. Repeated calls must leave one overlay, and a click finishes that activity,
 * hands the clicked view to the listener and removes the overlay. The overlays are found through
 * Robolectric's shadow of the application's window manager.
 */
package com.torvoro.baselibrary.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renvivan.common.activity.WebViewActivity;
import com.renvivan.xfty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdCloseViewTest {

    @Test
    public void floatingCloseButtonFinishesCurrentScreenAndCallsListener() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        List<View> clicked = new ArrayList<>();
        VideoAdCloseView.showCloseBtn(R.mipmap.icon_close, clicked::add);
        // The second call is the duplicate case; afterwards there must still be just one overlay.
        VideoAdCloseView.showCloseBtn(R.mipmap.icon_close, clicked::add);

        List<View> buttons = overlays();
        assertEquals("shown once", 1, buttons.size());
        // The overlay's layout params are window params, so they carry the window type and the
        // fixed width of 100 pixels checked next.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) buttons.get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(100, params.width);
        // One click must do three things at once: finish the activity, call the listener once and
        // take the overlay off the window manager.
        buttons.get(0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1, clicked.size());
        assertEquals(0, overlays().size());
    }

    /**
     * Collects the windows the application's window manager holds and keeps only ImageViews, so
     * other views added to it are not counted as close buttons.
     */
    private static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> found = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof ImageView) found.add(v);
        }
        return found;
    }
}
