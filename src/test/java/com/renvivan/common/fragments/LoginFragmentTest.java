/*
 * Tests the login fragment and the anonymous register it sends, with TestHost providing the HTTP
 * server, the permissions and a fresh install. setUp routes the welcome activity straight to the
 * login fragment. Each test then taps its views and waits until prefs, toasts or started
 * activities show the outcome. The tests cover the agreement checkbox and its links, a register
 * that stores the user and starts GameActivity, and a 401 register that clears the token.
 * serverRecover reads back what the server holds for a token.
 */
package com.renvivan.common.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.renvivan.common.activity.WebViewActivity;
import com.renvivan.common.activity.WelcomeActivity;
import com.renvivan.test.TestHost;
import com.renvivan.xfty.R;
import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.cache.AdCacheManagerPlus;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.zenbevio.java.GameActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The login screen and the anonymous register, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private WelcomeActivity welcome;
    private View login;

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        TestHost.grantPermissions();
        // Runs before the activity is built, so its onCreate does not see prefs left by an earlier
        // test in the same process.
        TestHost.freshInstall();
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome flow's routing, as the presenter calls it: no token and no WeChat name.
        welcome.goToMainActivity();
        // The fragment transaction from goToMainActivity runs only when the looper idles. Without
        // this, findFragmentByTag returns null and getView() fails.
        shadowOf(Looper.getMainLooper()).idle();
        login = welcome.getSupportFragmentManager().findFragmentByTag("LoginFragment").getView();
    }

    /** Taps the login button after UIUtils.isFastClick's 500 ms window, so the tap counts. */
    private void tapLogin() throws InterruptedException {
        // A real sleep rather than idling the looper: 600 ms clears the 500 ms window by 100 ms.
        Thread.sleep(600);
        login.findViewById(R.id.login_btn).performClick();
    }

    private int checkIcon() {
        ImageView check = login.findViewById(R.id.login_check);
        // The resource the drawable was created from is the only state read here, so the check
        // state is judged by the icon shown.
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void agreementBoxRepeatTapsAndLinks() throws Exception {
        // The box starts on icon_checkbox_2 and each tap toggles it (2, 1, 2, 1). After the third
        // tap the box shows icon_checkbox_1, the unchecked state the next block relies on.
        assertEquals(R.mipmap.icon_checkbox_2, checkIcon());
        login.findViewById(R.id.login_check).performClick();
        assertEquals(R.mipmap.icon_checkbox_1, checkIcon());
        login.findViewById(R.id.login_check).performClick();
        assertEquals(R.mipmap.icon_checkbox_2, checkIcon());
        login.findViewById(R.id.login_check).performClick();

        // Unchecked: only the hint, no request; a second tap at once is dropped.
        TestHost.idleFor(500);
        // A baseline count, so only toasts caused by the taps below are counted.
        int toasts = ShadowToast.shownToastCount();
        tapLogin();
        login.findViewById(R.id.login_btn).performClick();
        TestHost.idleFor(500);
        assertEquals("请先阅读相关协议", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, welcome.findViewById(R.id.main_progress_root).getVisibility());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // The box is unchecked here, so the links open their pages whatever its state.
        login.findViewById(R.id.login_yonghu).performClick();
        Intent agree = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agree.getComponent().getClassName());
        assertEquals(AppInfo.User_agree, agree.getStringExtra("webUrl"));
        login.findViewById(R.id.login_yinsi).performClick();
        assertEquals(AppInfo.Yinsi_agree, shadowOf(welcome).getNextStartedActivity().getStringExtra("webUrl"));
    }

    @Test
    public void registerStoresUserStartsGameAndReportsCachedVideo() throws Exception {
        // The ad config and caches, as the welcome flow starts them, until a reward video is cached.
        AdSDK.initSDKPlus(new LoadAdCallBack() {
            // Empty callbacks: the test waits on the cache itself instead.
            public void loadADSuccess(AdCacheModel adCache) {
            }

            public void loadADFail(String throwable) {
            }
        });
        assertTrue(TestHost.idleUntil(() -> AdCacheManagerPlus.getInstance().getVideoCacheAndNotDelete() != null, 60000));

        tapLogin();
        // ACK is read with -1 as the default, so any other value means the register answer has
        // been stored. The token and user id are only checked after that.
        assertTrue(TestHost.idleUntil(() -> PrefUtil.getInt(PrefUtil.ACK, -1) != -1, 20000));
        String token = PrefUtil.get(PrefUtil.ACCESSTOKEN, "");
        assertFalse(token.isEmpty());
        assertTrue(PrefUtil.getLong(PrefUtil.USERID) > 0);
        // The default "x" tells a stored empty name apart from a missing key.
        assertEquals("", PrefUtil.get(PrefUtil.WECHAT_NAME, "x"));
        assertEquals(0, PrefUtil.getInt(PrefUtil.ACK, -1)); // a new user's ack
        // The first started intent must be GameActivity, since getNextStartedActivity hands out
        // the earliest one not yet read.
        assertEquals(GameActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // The server said sync: the cached video's code id went out, and the server took it as an RSA block.
        assertFalse(PrefUtil.getBoolean(PrefUtil.SYNC));
        assertTrue(TestHost.idleUntil(() -> serverRecover(token).contains("\"sync\":false"), 20000));
    }

    @Test
    public void registerRefusedWith401ForgetsTokenAndToasts() throws Exception {
        PrefUtil.putData(PrefUtil.ACCESSTOKEN, "0badc0de0badc0de0badc0de0badc0de");
        // Clearing the in-memory copy leaves the pref as the only place the token is held.
        AppInfo.accessToken = null;
        tapLogin();
        assertTrue(TestHost.idleUntil(() -> "当前网络请求失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // After the 401 the token pref is empty, nothing was started and the welcome screen stays
        // open.
        assertEquals("", PrefUtil.get(PrefUtil.ACCESSTOKEN, ""));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
    }

    /** What the server stand-in keeps for this token: GET {biz}/api/user_recover. */
    private static String serverRecover(String token) {
        try {
            // Opens its own HttpURLConnection with a Bearer header, apart from the app's request
            // code, so it sees what the server holds rather than the app's prefs.
            HttpURLConnection c = (HttpURLConnection) new URL("http://test.sample-host.example/ctr-bohemian/api/user_recover").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Errors come back as text instead of being thrown, so the idleUntil condition just
            // stays false until its timeout.
            return e.toString();
        }
    }
}
