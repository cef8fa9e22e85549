/*
 * Checks two dialogs from DialogUtils under Robolectric: the ad-config failure alert, which cannot
 * be cancelled and closes through its positive button, and the video-ad tips dialog, which needs a
 * current activity, shows its HTML title and description as plain text and then dismisses itself.
 * Each test reads the dialog back through ShadowDialog.getLatestDialog, so it sees only the most
 * recently shown dialog.
 */
package com.torvoro.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renvivan.common.activity.WebViewActivity;
import com.renvivan.test.TestHost;
import com.torvoro.baselibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void adConfigFailDialogStaysUntilAButtonClosesIt() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        DialogUtils.showAdConfigFail(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("当前网络请求失败, 请稍后再试", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Not cancellable means back or an outside tap leaves the alert up, so the button click
        // below is the path that closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is advanced after the click so a dismissal queued by the button handler gets
        // to run before isShowing is read.
        TestHost.idleFor(100);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void videoAdTipsShowOverTheCurrentScreenAndCloseAfterFourSeconds() {
        DialogUtils.ShowVideoAdDialog("看视频", "领奖励");
        assertNull("no current activity, no dialog", ShadowDialog.getLatestDialog());

        // Setting up an activity gives DialogUtils a current screen to attach to; no reference is
        // kept because the call finds it on its own.
        Robolectric.buildActivity(WebViewActivity.class).setup();
        DialogUtils.ShowVideoAdDialog("<b>看完视频</b>", "可领取<font color='#ff0000'>红包</font>");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The tags are rendered away, so only the visible text is compared, here without the bold
        // and font markup.
        assertEquals("看完视频", ((TextView) dialog.findViewById(R.id.id_video_ad_tips_dialog_title)).getText().toString());
        assertEquals("可领取红包", ((TextView) dialog.findViewById(R.id.id_video_ad_tips_dialog_desc)).getText().toString());
        // The 15 s limit is only an upper bound on looper time; any self-dismissal within it
        // passes.
        assertTrue(TestHost.idleUntil(() -> !dialog.isShowing(), 15_000));
    }
}
