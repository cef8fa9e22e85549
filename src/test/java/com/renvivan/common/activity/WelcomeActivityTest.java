package com.renvivan.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.renvivan.common.fragments.LoginFragment;
import com.renvivan.common.utils.PassAppShopDialog;
import com.renvivan.test.TestHost;
import com.renvivan.xfty.R;
import com.torvoro.baselibrary.activity.UpdateAppActivity;
import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.cache.AdCacheManagerPlus;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.SdkListModel;
import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.remote.bean.UpdateBean;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.actv.ActivityManagerUtil;
import com.torvoro.baselibrary.utils.sqlite.KsAdShowMsgDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.zenbevio.java.GameActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The welcome flow as MyApplcation and WelcomeActivity join it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // A device always has an ANDROID_ID; Robolectric's has none, and a null header fails every request.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f0c1d2e3a4b6978");
        // Prefs and the token in AppInfo outlive a test (static singletons): start as a fresh install.
        PrefUtil.forget(PrefUtil.ACCESSTOKEN);
        PrefUtil.forget(PrefUtil.WECHAT_NAME);
        PrefUtil.forget(PrefUtil.TODAY_DATE);
        AppInfo.accessToken = null;
    }

    private WelcomeActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, WelcomeActivity.class));
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    private WelcomeActivity launchGranted() {
        TestHost.grantPermissions();
        return launch();
    }

    private static PassAppShopDialog consent() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof PassAppShopDialog && dialog.isShowing() ? (PassAppShopDialog) dialog : null;
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loginShown(WelcomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frag_root) instanceof LoginFragment;
    }

    private static View splashChild(WelcomeActivity activity) {
        ViewGroup container = activity.findViewById(R.id.splash_container);
        return container.getChildCount() > 0 ? container.getChildAt(0) : null;
    }

    /**
     * Waits for the server in real time while the main looper's clock barely moves, so that the
     * presenter's 3 s fallback cannot overtake a slow request.
     */
    private static boolean awaitServer(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Thread.sleep(20);
        }
        return true;
    }

    private static Intent nextStarted(Activity from, Class<?> type) {
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    /** The app initialises in its main process; the welcome screen is tracked and the day stored. */
    @Test
    public void appStartInitialisesInMainProcess() {
        assertEquals("com.renvivan.xfty", UIUtils.getProcessName(app, android.os.Process.myPid()));
        WelcomeActivity activity = launchGranted();
        assertSame(app, BaseApplication.instance());
        assertSame(activity, ActivityManagerUtil.getInstance().getCurrentActivityWeakRef());
        assertEquals(UIUtils.getYearMonthDay(), PrefUtil.get(PrefUtil.TODAY_DATE, ""));
    }

    /** Daily reset: the same day reloads the KS show counts from SQLite, a new day clears them. */
    @Test
    public void dailyResetKeepsTodaysCountsAndClearsOldOnes() {
        KsAdShowMsgDao.getInstance().clearTable();
        KsAdShowMsgDao.getInstance().insert(2, "4410100001", 3);
        AdSDK.ksAdList.clear();
        PrefUtil.putData(PrefUtil.TODAY_DATE, UIUtils.getYearMonthDay());
        launchGranted();
        assertEquals(3, AdSDK.ksAdList.get(2).get("4410100001").showCount);

        PrefUtil.putData(PrefUtil.TODAY_DATE, "2000-01-01");
        launch();
        assertEquals(UIUtils.getYearMonthDay(), PrefUtil.get(PrefUtil.TODAY_DATE, ""));
        assertTrue(KsAdShowMsgDao.getInstance().queryAll().isEmpty());
        assertTrue(AdSDK.ksAdList.isEmpty());
    }

    /** Granted in the system dialog, the flow goes on to the consent dialog. */
    @Test
    public void permissionsGrantedGoOn() {
        WelcomeActivity activity = launch();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(TestHost.PERMISSIONS.length, asked.length);
        assertNull(consent());
        int[] granted = new int[asked.length];
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
        assertNotNull(consent());
    }

    /** Error path: one permission denied shows the toast, opens the app's settings and finishes. */
    @Test
    public void permissionDeniedOpensSettingsAndFinishes() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        WelcomeActivity activity = launch();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.renvivan.xfty", settings.getDataString());
        assertTrue(activity.isFinishing());
        assertNull(consent());
    }

    /** With no network the system prompt shows instead of the consent dialog. */
    @Test
    public void noNetworkShowsThePrompt() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launchGranted();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("请检查网络链接", shadowOf(prompt).getMessage().toString());
        assertNull(consent());
    }

    /** The links open WebViewActivity with the agreement URLs; disagree finishes. */
    @Test
    public void consentLinksOpenPagesAndDisagreeFinishes() {
        WelcomeActivity activity = launchGranted();
        PassAppShopDialog dialog = consent();
        tap(dialog, R.id.tv_yhxy);
        assertEquals(AppInfo.User_agree, nextStarted(activity, WebViewActivity.class).getStringExtra("webUrl"));
        tap(dialog, R.id.tv_yszc);
        assertEquals(AppInfo.Yinsi_agree, nextStarted(activity, WebViewActivity.class).getStringExtra("webUrl"));
        assertFalse(activity.isFinishing());
        tap(dialog, R.id.tv_pass_no);
        assertTrue(activity.isFinishing());
    }

    /** The agreement page walks its history on Back before it closes. */
    @Test
    public void webPageBackWalksHistoryBeforeClosing() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("webUrl", AppInfo.User_agree);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(AppInfo.User_agree, shadowOf(web).getLastLoadedUrl());
        String more = "http://product.example/more.html";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, more));
        assertEquals(more, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView keeps no history of its own: record the two pages as a WebView would.
        shadowOf(web).pushEntryToHistory(AppInfo.User_agree);
        shadowOf(web).pushEntryToHistory(more);
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(AppInfo.User_agree, web.getOriginalUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /** Agree fetches and decodes the server's ad config, starts the SDKs and the caches. */
    @Test
    public void agreeFetchesAdConfigAndStartsCaches() {
        WelcomeActivity activity = launchGranted();
        tap(consent(), R.id.tv_pass_yes);
        assertNull(consent());
        assertTrue(TestHost.idleUntil(() -> AdCacheManagerPlus.getInstance().getVideoCacheAndNotDelete() != null, 30_000));
        boolean gdtFromServer = false;
        for (SdkListModel sdk : AdContants.getSdkListModels()) {
            gdtFromServer |= sdk.sdkType == AdType.GDT_SDK_TYPE && "1110000060".equals(sdk.data.appId)
                    && sdk.splashDatas.size() == 6;
        }
        assertTrue(gdtFromServer);
        assertTrue(GDTADManager.getInstance().isInitialized());
        assertFalse(activity.isFinishing());
        // The flow goes on to the login, so none of its answers reaches a later test.
        assertTrue(TestHost.idleUntil(() -> loginShown(activity), 30_000));
    }

    /** The GDT splash shows in its container, and its time-over goes on to the login fragment. */
    @Test
    public void splashShowsThenTimeOverGoesToLogin() throws Exception {
        WelcomeActivity activity = launchGranted();
        tap(consent(), R.id.tv_pass_yes);
        assertTrue(awaitServer(() -> splashChild(activity) != null));
        assertEquals("GDT 开屏广告", ((TextView) splashChild(activity)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_root).getVisibility());
        assertFalse(loginShown(activity));
        assertTrue(TestHost.idleUntil(() -> loginShown(activity), 10_000));
        assertEquals(View.GONE, activity.findViewById(R.id.splash_root).getVisibility());
    }

    /** Zoom-out hands the splash to SplashZoomOutManager's floating window and goes on. */
    @Test
    public void zoomOutKeepsTheSplashFloating() throws Exception {
        WelcomeActivity activity = launchGranted();
        tap(consent(), R.id.tv_pass_yes);
        assertTrue(awaitServer(() -> splashChild(activity) != null));
        View splash = splashChild(activity);
        activity.ZoomOutSplashView(new AdCacheModel<>(new Object()));
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup floating = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertSame(splash, floating.getChildAt(0));
        TestHost.idleFor(1000);
        assertTrue(loginShown(activity));
        assertEquals(0.3f, floating.getScaleX(), 0.01f);
    }

    /** A stored token and WeChat name start GameActivity and finish the welcome screen. */
    @Test
    public void tokenAndNameGoToTheGame() {
        PrefUtil.putData(PrefUtil.ACCESSTOKEN, "stored-token");
        PrefUtil.putData(PrefUtil.WECHAT_NAME, "微信用户");
        WelcomeActivity activity = launchGranted();
        tap(consent(), R.id.tv_pass_yes);
        assertTrue(TestHost.idleUntil(activity::isFinishing, 10_000));
        assertNotNull(nextStarted(activity, GameActivity.class));
        assertFalse(loginShown(activity));
    }

    /** An app version older than the server's latest opens UpdateAppActivity with the bean. */
    @Test
    public void olderVersionOpensUpdate() throws Exception {
        // The installed build is older than the server's latest.
        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        installed.versionName = "0.9.0";
        shadowOf(app.getPackageManager()).installPackage(installed);
        WelcomeActivity activity = launchGranted();
        Intent[] update = new Intent[1];
        assertTrue(TestHost.idleUntil(() -> (update[0] = nextStarted(activity, UpdateAppActivity.class)) != null, 10_000));
        UpdateBean bean = (UpdateBean) update[0].getSerializableExtra("UpdateBean");
        assertTrue(bean.isUpdate());
        assertFalse(bean.isForce());
    }

    /** Error path: a failing ad config request toasts, and the 3 s fallback still goes on to the login. */
    @Test
    public void adConfigFailureFallsBackToLogin() {
        // A channel the server has no config path for: it answers 404.
        PrefUtil.putData(PrefUtil.BEFORE_UPDATE_MARKET, "none/none");
        try {
            WelcomeActivity activity = launchGranted();
            tap(consent(), R.id.tv_pass_yes);
            assertTrue(TestHost.idleUntil(() -> loginShown(activity), 10_000));
            assertEquals("网络请求异常，请稍后再试", ShadowToast.getTextOfLatestToast());
            assertNull(splashChild(activity));
        } finally {
            PrefUtil.forget(PrefUtil.BEFORE_UPDATE_MARKET);
            AppInfo.market = "default";
        }
    }

    /** Error path: a token the server does not know gets a 401 on register, which forgets the token. */
    @Test
    public void unknownTokenGets401AndIsForgotten() {
        PrefUtil.putData(PrefUtil.ACCESSTOKEN, "0000unknown0000");
        WelcomeActivity activity = launchGranted();
        activity.wechatLogin("");
        assertTrue(TestHost.idleUntil(() -> PrefUtil.get(PrefUtil.ACCESSTOKEN, "").isEmpty(), 10_000));
        assertEquals("当前网络请求失败", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity, GameActivity.class));
    }
}
