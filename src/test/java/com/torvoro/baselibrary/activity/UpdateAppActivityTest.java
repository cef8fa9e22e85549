/*
 * Tests the app-update prompt under Robolectric. Each test builds an UpdateBean, lets the bean
 * start UpdateAppActivity from a plain host activity, taps the update button, and then idles the
 * main looper until a download toast or the installer intent appears. setUp starts the local test
 * server and grants permissions before every test and builds a fresh host activity. Taps sleep
 * first because fast repeated clicks are dropped. Process-wide state carries over between tests,
 * such as FileProvider's path cache, which the third test clears by reflection.
 */
package com.torvoro.baselibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.renvivan.test.TestHost;
import com.torvoro.baselibrary.R;
import com.torvoro.baselibrary.remote.LoaderUser;
import com.torvoro.baselibrary.remote.base.HostUrl;
import com.torvoro.baselibrary.remote.bean.UpdateBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.zip.ZipInputStream;


@RunWith(RobolectricTestRunner.class)
public class UpdateAppActivityTest {

    /**
     * Host activity that open() hands to UpdateBean.updateApp; its shadow records the intent that
     * opens the prompt.
     */
    private Activity welcome;

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        TestHost.grantPermissions();
        welcome = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void updateDownloadsTheApkAndOffersItToTheInstaller() throws Exception {
        UpdateBean answer = serverAnswer();
        // The server's answer (its force flag follows the appVersion header), made an optional update.
        UpdateAppActivity update = open(bean(false, answer.getDesc(), answer.getUrl()));
        // The prompt shows the server's desc text unchanged.
        assertEquals(answer.getDesc(), ((TextView) update.findViewById(R.id.update_app_content)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.update_app_cancle).getVisibility());

        tap(update, R.id.update_app_sure);
        // Checked right after the click, before any idling, so this toast comes synchronously from
        // the tap.
        assertTrue(ShadowToast.showedToast("正在下载, 请稍后……"));
        Intent[] install = {null};
        // getNextStartedActivity consumes the intent it returns, so the one-element array keeps
        // the value the lambda saw. idleUntil gives false if nothing starts within 30000 ms.
        assertTrue(TestHost.idleUntil(() -> (install[0] = shadowOf(update).getNextStartedActivity()) != null, 30000));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowToast.showedToast("下载完成"));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The mask test is nonzero only when the read-permission bit is set.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri apk = install[0].getData();
        assertEquals("content", apk.getScheme());
        assertEquals("com.renvivan.xfty.AppFileProvider", apk.getAuthority());
        // Opening the content URI through the resolver checks that the provider maps it back to a
        // readable file, which is then read as a zip archive.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(apk);
             ZipInputStream zip = new ZipInputStream(in)) {
            assertEquals("VERSION.txt", zip.getNextEntry().getName());
        }

        // An optional update lets back close the prompt; the forced test below expects the
        // opposite.
        pressBack(update);
        assertTrue(update.isFinishing());
    }

    @Test
    public void forcedUpdateStaysAndFailedDownloadsToast() throws Exception {
        String missing = HostUrl.api() + "/download/app-0.0.1.apk"; // the server stand-in 404s it
        UpdateAppActivity update = open(bean(true, "必须更新", missing));
        // With force true, the cancel button is hidden.
        assertEquals(View.GONE, update.findViewById(R.id.update_app_cancle).getVisibility());
        pressBack(update);
        // A forced prompt ignores back and stays open.
        assertFalse(update.isFinishing());

        tap(update, R.id.update_app_sure);
        assertTrue(TestHost.idleUntil(() -> ShadowToast.showedToast("下载失败了，请检查网络"), 30000));
        // A failed download starts no installer.
        assertNull(shadowOf(update).getNextStartedActivity());

        // Started without the server's bean: the update button fails at once.
        UpdateAppActivity empty = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        // Built with no intent extra, so the prompt has no bean to download from.
        tap(empty, R.id.update_app_sure);
        assertTrue(TestHost.idleUntil(() -> ShadowToast.showedToast("下载失败了，请重试……"), 10000));
    }

    /** An UpdateBean as Gson reads the server's /api/version data. */
    private static UpdateBean bean(boolean force, String desc, String url) {
        // desc and url are inserted without escaping, so they must hold no quotes or backslashes.
        String json = "{\"force\":" + force + ",\"update\":true,\"desc\":\"" + desc + "\",\"url\":\"" + url + "\"}";
        return new Gson().fromJson(json, UpdateBean.class);
    }

    /** Opens the prompt as the welcome flow's update check does. */
    private UpdateAppActivity open(UpdateBean bean) {
        bean.updateApp(welcome);
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        // The bean travels as a Serializable extra; the same intent then builds the prompt, as a
        // real launch would.
        assertNotNull(intent.getSerializableExtra("UpdateBean"));
        return Robolectric.buildActivity(UpdateAppActivity.class, intent).setup().get();
    }

    /** The server's answer to the update check. */
    private static UpdateBean serverAnswer() {
        return TestHost.answer(LoaderUser.getInstance().checkUpdateLang());
    }

    /** UIUtils.isFastClick drops a tap within 500 ms (wall clock) of the one before. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // 600 ms is past the 500 ms window, so a tap right after another is never dropped.
        Thread.sleep(600);
        activity.findViewById(id).performClick();
    }

    private static void pressBack(Activity activity) {
        activity.onBackPressed();
        // Runs work posted by the back press before the caller checks isFinishing.
        TestHost.idleFor(100);
    }

    @Test
    public void finishedDownloadClosesItsProgressDialog() throws Exception {
        UpdateBean answer = serverAnswer();
        // FileProvider keeps the folders of the first test's app in a static cache: start as a new process.
        Field cache = TestHost.field(FileProvider.class, "sCache");
        ((Map<?, ?>) cache.get(null)).clear();
        // A forced prompt with the server's real url, so the download succeeds.
        UpdateAppActivity update = open(bean(true, "必须更新", answer.getUrl()));
        tap(update, R.id.update_app_sure);
        assertTrue(TestHost.idleUntil(() -> ShadowToast.showedToast("下载完成"), 30000));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The latest dialog is still the ProgressDialog, but it is no longer showing: the finished
        // download dismissed it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
