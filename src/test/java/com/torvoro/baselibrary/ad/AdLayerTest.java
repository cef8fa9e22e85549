package com.torvoro.baselibrary.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvivan.common.activity.WelcomeActivity;
import com.renvivan.test.TestHost;
import com.torvoro.baselibrary.R;
import com.torvoro.baselibrary.ad.cache.AdCacheManagerPlus;
import com.torvoro.baselibrary.ad.cache.BannerCacheManager;
import com.torvoro.baselibrary.ad.cache.CustomerCacheManager;
import com.torvoro.baselibrary.ad.cache.InteractionCacheManager;
import com.torvoro.baselibrary.ad.cache.SplashCacheManager;
import com.torvoro.baselibrary.ad.cache.StaticCacheManager;
import com.torvoro.baselibrary.ad.gdt.GDTManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.impls.PlayVideoCallback;
import com.torvoro.baselibrary.ad.impls.ShowCustomerAdCallback;
import com.torvoro.baselibrary.ad.impls.ShowInterActionCallback;
import com.torvoro.baselibrary.ad.impls.ShowSplashCallback;
import com.torvoro.baselibrary.ad.impls.ShowStaticCallback;
import com.torvoro.baselibrary.ad.ks.KSManager;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.AdDataModel;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.ad.model.SdkListModel;
import com.torvoro.baselibrary.ad.tt.TTManager;
import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.remote.LoaderUser;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.sqlite.KsAdShowMsgBean;
import com.torvoro.baselibrary.utils.sqlite.KsAdShowMsgDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;


/**
 * The ad layer as initSDKPlus starts it against the server stand-in's ad config and the SDK stand-ins.
 * Its caches fill on their own threads while the main looper idles; static state lives on between tests,
 * so each test drains what it needs and waits for the caches to settle before it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {

    private static final int WAITING = 1 << 10;

    /** Collects what a load or request hands out. */
    private static class Got implements LoadAdCallBack {
        final List<AdCacheModel> ads = new ArrayList<>();
        final List<String> fails = new ArrayList<>();

        @Override
        public void loadADSuccess(AdCacheModel model) {
            ads.add(model);
        }

        @Override
        public void loadADFail(String msg) {
            fails.add(msg);
        }
    }

    @Before
    public void startAdLayer() throws Exception {
        TestHost.startServer();
        forgetKsShows();
        Got config = new Got();
        AdSDK.initSDKPlus(config);
        assertTrue(TestHost.idleUntil(() -> config.ads.size() + config.fails.size() > 0, 30000));
        // TT's init callback starts the caches once per process, and every test's end (onTerminate) drops the
        // banner and splash caches; so the caches are started here as callers do.
        AdSDK.startOpenCachePlus(-1);
        settle();
    }

    @After
    public void resetMasks() {
        AdContants.setNotCacheSdk(0);
        AdContants.setNotCacheStaticSdk(0);
        AdContants.setNotCacheInterSdk(0);
        AppInfo.accessToken = null;
        forgetKsShows();
        settle();
    }

    /** What a new day's start (WelcomeActivity) does to the KS show counts. */
    private static void forgetKsShows() {
        KsAdShowMsgDao.getInstance().clearTable();
        AdSDK.ksAdList.clear();
    }

    /** Runs the main looper until the ad layer has logged nothing for three seconds (the caches are idle). */
    private static void settle() {
        long[] last = {-1, 0};
        TestHost.idleUntil(() -> {
            long n = ShadowLog.getLogs().size();
            if (n != last[0]) {
                last[0] = n;
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] > 3000;
        }, 90000);
    }

    /** Takes every cached ad of one kind, which starts its refill. */
    private static void drain(Consumer<LoadAdCallBack> request) {
        Got got = new Got();
        for (int i = 0; i < 5 && got.fails.isEmpty(); i++) request.accept(got);
    }

    private static Got take(Consumer<LoadAdCallBack> request, int times) {
        Got got = new Got();
        for (int i = 0; i < times; i++) request.accept(got);
        return got;
    }

    /** Registers a user of its own, as WelcomePresenter does, so the server counts its clicks from 0. */
    private static void newUser() {
        PrefUtil.forget(PrefUtil.ACCESSTOKEN); // a token an earlier test left would be refused
        AppInfo.accessToken = null;
        PrefUtil.putData(PrefUtil.ACCESSTOKEN, TestHost.answer(LoaderUser.getInstance().registerLang()).getToken());
        AppInfo.accessToken = null;
    }

    /** What the app's show callbacks hear; a rendered feed or banner view is put in the container, as the game does. */
    private static class Heard implements PlayVideoCallback, ShowStaticCallback, ShowInterActionCallback, ShowSplashCallback {
        final List<String> events = new ArrayList<>();
        final ViewGroup container;

        Heard(ViewGroup container) {
            this.container = container;
        }

        @Override public void onShow() { events.add("show"); }
        @Override public void onAdShow() { events.add("show"); }
        @Override public void showInerActionAd() { events.add("show"); }
        @Override public void onAdClicked() { events.add("click"); }
        @Override public void onAdClicked(View view, int type) { events.add("click"); }
        @Override public void onVideoSkip() { events.add("skip"); }
        @Override public void onAdSkip() { events.add("skip"); }
        @Override public void onVideoComplete(int platform) { events.add("complete"); }
        @Override public void onAdTimeOver() { events.add("timeover"); }
        @Override public void onADClosed() { events.add("close"); }
        @Override public void onVideoRewardVerify(boolean verify, int amount, String name) { events.add("reward"); }
        @Override public void onVideoError(String error) { events.add("error"); }
        @Override public void onRenderFail(String error) { events.add("error"); }
        @Override public void showInterActionFail(String error) { events.add("error"); }
        @Override public void onError(String error) { events.add("error"); }
        @Override public void showInterAction(AdCacheModel model) { }
        @Override public void onZoomOut() { }
        @Override public void splashAnimationFinish() { }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            events.add("show");
            if (view != null && view.getParent() == null) container.addView(view);
        }
    }

    /** Loads one ad of the unit and shows it on the activity as the app does, in a new content view. */
    private static Heard show(Activity activity, AdModel unit) {
        Got got = new Got();
        switch (unit.data.adType) {
            case AdType.TT_REWARD: TTManager.getInstance().loadRewardVideoAdLang(unit, got); break;
            case AdType.TT_NATIVE_EXPRESS: TTManager.getInstance().loadNativeExpressAdLang(unit, got); break;
            case AdType.TT_BANNER: TTManager.getInstance().loadBannerAdLang(unit, got); break;
            case AdType.GDT_SPLASH: GDTManager.getInstance().loadSplashLang(unit, got); break;
            case AdType.GDT_NATIVE: GDTManager.getInstance().loadNativeExpressAdLang(unit, got); break;
            case AdType.KS_FEED: KSManager.getInstance().loadFeedAdLang(unit, got); break;
            default: KSManager.getInstance().loadInterstitialAdLang(unit, got);
        }
        assertTrue(TestHost.idleUntil(() -> got.ads.size() == 1, 10000));
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        Heard heard = new Heard(content);
        AdCacheModel ad = got.ads.get(0);
        switch (unit.data.adType / 100 % 10) {
            case 1: AdSDK.showVideoAd(activity, ad, heard); break;
            case 2: AdSDK.showSplashAd(ad, content, activity, heard); break;
            case 3: AdSDK.showStaticAd(ad, content, activity, heard); break;
            case 4: AdSDK.showInteractionAd(activity, ad, heard); break;
            default: AdSDK.showBannerAd(ad, content, activity, heard);
        }
        return heard;
    }

    /** Taps the word on the activity's screen as a user would: the view that takes the tap. */
    private static void tap(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Shows the unit's ads and taps them one at a time until the server's answer to the click reports switches that
     * SDK off. The mask is set to a value with none of the SDK bits before each show and each tap, so each answer is
     * known to have come back.
     */
    private static void clickUntilOff(AdModel unit, IntSupplier mask, IntConsumer setMask) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String word = new String[]{"", "TT 广告", "GDT 原生广告", "", "KS 广告"}[unit.sdkType];
        for (int i = 0; i < 5 && !UIUtils.getBit(mask.getAsInt(), unit.sdkType); i++) {
            setMask.accept(WAITING);
            show(activity, unit);
            assertTrue(TestHost.idleUntil(() -> mask.getAsInt() != WAITING, 20000));
            setMask.accept(WAITING);
            tap(activity, word);
            assertTrue(TestHost.idleUntil(() -> mask.getAsInt() != WAITING, 20000));
        }
        assertTrue(UIUtils.getBit(mask.getAsInt(), unit.sdkType));
        activity.finish(); // a later load finds no activity to show on, as before
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }

    private static AdModel unit(int sdk, int adType, String codeId) {
        AdModel model = new AdModel();
        model.sdkType = sdk;
        model.data = new AdDataModel();
        model.data.adType = adType;
        model.data.codeId = codeId;
        return model;
    }

    private static Got loadKsVideo(String codeId) {
        Got got = new Got();
        KSManager.getInstance().loadRewardVideoAdLang(unit(AdType.KS_SDK_TYPE, AdType.KS_REWARD, codeId), got);
        TestHost.idleUntil(() -> got.ads.size() + got.fails.size() > 0, 10000);
        return got;
    }

    @Test
    public void cachesFillToTheirSizesAndHandOutCachedAds() {
        // The splash cache starts a minute after the others.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle();
        Got video = take(AdSDK::requestVideoAd, 3);
        Got stat = take(AdSDK::requestStaticAd, 3);
        Got inter = take(AdSDK::requestInterActionAd, 2);
        Got splash = take(AdSDK::requestSplashAd, 1);
        Got own = take(AdSDK::requestCustomerAd, 1);
        Got banner = take(AdSDK::requestBannerAd, 2);
        // Config cache sizes: video 2, static 2, interstitial 1; one more finds the cache empty.
        assertEquals(2, video.ads.size());
        assertEquals(2, stat.ads.size());
        assertEquals(1, inter.ads.size());
        assertEquals(1, splash.ads.size());
        assertEquals(1, own.ads.size());
        int scene = 1;
        for (Got got : new Got[]{video, splash, stat, inter, banner, own}) {
            AdCacheModel ad = got.ads.get(0);
            assertTrue(ad.isCache());
            // The scene is the second digit of the ad type: 1101 video, ..., 2601 own.
            assertEquals(scene++, ad.getAdType() / 100 % 10);
        }
        // An empty banner cache loads TT's last banner unit live.
        assertTrue(TestHost.idleUntil(() -> banner.ads.size() == 2, 10000));
        assertFalse(banner.ads.get(1).isCache());
        assertEquals("915010003", banner.ads.get(1).getCodeId());
    }

    @Test
    public void levelWalkSkipsMaskedSdksAndFallsBackToTheLastUnits() {
        newUser();
        // Three clicks on TT reward videos make the server switch TT off for videos.
        clickUntilOff(unit(AdType.TT_SDK_TYPE, AdType.TT_REWARD, "911010001"), AdContants::getNotCacheSdk,
                AdContants::setNotCacheSdk);
        // KS's first two video units have used up today's shows; GDT has no activity to load with.
        for (String codeId : new String[]{"4410100001", "4410100002"}) {
            for (int i = 0; i < 3; i++) AdSDK.updateKsAdPlayMsg(2, codeId);
        }
        drain(AdSDK::requestVideoAd);
        settle();
        Got video = take(AdSDK::requestVideoAd, 1);
        assertEquals(1, video.ads.size());
        // Levels 1 and 2 all failed or were skipped; level 3 is each SDK's last (fallback) unit.
        assertEquals("4410100003", video.ads.get(0).getCodeId());
        assertEquals(3, video.ads.get(0).getCurrentLevel());
    }

    @Test
    public void staticMaskSwitchesOffTheStaticCacheOnly() {
        newUser();
        for (AdModel unit : new AdModel[]{unit(AdType.TT_SDK_TYPE, AdType.TT_NATIVE_EXPRESS, "913030001"),
                unit(AdType.GDT_SDK_TYPE, AdType.GDT_NATIVE, "223020000000001"),
                unit(AdType.KS_SDK_TYPE, AdType.KS_FEED, "4430100001")}) {
            clickUntilOff(unit, AdContants::getNotCacheStaticSdk, AdContants::setNotCacheStaticSdk);
        }
        drain(AdSDK::requestStaticAd);
        drain(AdSDK::requestVideoAd);
        drain(AdSDK::requestInterActionAd);
        settle();
        assertTrue(logged("static 三家平台全部禁用"));
        assertEquals(0, take(AdSDK::requestStaticAd, 1).ads.size());
        assertEquals(1, take(AdSDK::requestVideoAd, 1).ads.size());
        assertEquals(1, take(AdSDK::requestInterActionAd, 1).ads.size());
    }

    @Test
    public void ksConfigLimitsTheShowsOfEachKsUnit() {
        assertTrue(TestHost.idleUntil(() -> AdContants.videoShowCount == 3, 10000));
        assertEquals(2, AdContants.videoLevel);
        assertEquals(5, AdContants.splashLevel);
        assertEquals(2, AdContants.splashShowCount);
        assertEquals(3, AdContants.insertShowCount);
        assertEquals(2, AdContants.feedLevel);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            Got got = loadKsVideo("4410100001");
            assertEquals(1, got.ads.size());
            AdSDK.showVideoAd(activity, got.ads.get(0), new PlayVideoCallback() {
                @Override public void onShow() { }
                @Override public void onAdClicked() { }
                @Override public void onVideoComplete(int type) { }
                @Override public void onVideoError(String error) { }
                @Override public void onVideoRewardVerify(boolean verify, int amount, String name) { }
                @Override public void onVideoSkip() { }
            });
        }
        assertEquals(3, AdSDK.ksAdList.get(2).get("4410100001").showCount);
        List<KsAdShowMsgBean> rows = KsAdShowMsgDao.getInstance().queryAll();
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).showCount);
        assertEquals("video 请求已经超过配置", loadKsVideo("4410100001").fails.get(0));
        assertEquals(1, loadKsVideo("4410100002").ads.size());
    }

    @Test
    public void ksShowCountsSurviveARestartOnTheSameDayOnly() {
        for (int i = 0; i < 3; i++) AdSDK.updateKsAdPlayMsg(2, "4410100001");
        AdSDK.updateKsAdPlayMsg(4, "4440100001");
        // A restart: the counts in memory are gone, the start screen reads them back on the same day.
        AdSDK.ksAdList.clear();
        PrefUtil.putData(PrefUtil.TODAY_DATE, UIUtils.getYearMonthDay());
        Robolectric.buildActivity(WelcomeActivity.class).create();
        assertEquals(3, AdSDK.ksAdList.get(2).get("4410100001").showCount);
        assertEquals(1, AdSDK.ksAdList.get(4).get("4440100001").showCount);
        assertEquals("video 请求已经超过配置", loadKsVideo("4410100001").fails.get(0));
        // The next day's start forgets them.
        PrefUtil.putData(PrefUtil.TODAY_DATE, "2000-01-01");
        Robolectric.buildActivity(WelcomeActivity.class).create();
        assertTrue(AdSDK.ksAdList.isEmpty());
        assertTrue(KsAdShowMsgDao.getInstance().queryAll().isEmpty());
        assertEquals(1, loadKsVideo("4410100001").ads.size());
    }

    @Test
    public void reportsReachTheServerAndItsAnswerSetsTheMask() {
        newUser();
        clickUntilOff(unit(AdType.KS_SDK_TYPE, AdType.KS_INTER, "4440100003"), AdContants::getNotCacheInterSdk,
                AdContants::setNotCacheInterSdk);
        assertEquals(AdType.KS_SDK_TYPE, AdContants.getNotCacheInterSdk());
        assertEquals(0, AdContants.getNotCacheStaticSdk());
        AdSDK.ReportAdExposure("914010001", 4);
        assertTrue(TestHost.idleUntil(() -> logged("广告曝光上报成功914010001"), 10000));
        // A load error is sent with the next cached ad of its kind.
        InteractionCacheManager.getInstance().ReportInterAdErrorCode("40001", "914010003", false);
        drain(AdSDK::requestInterActionAd);
        assertTrue(TestHost.idleUntil(() -> logged("拉取插屏缓存失败的统计上报成功914010003:40001,914010001:0"), 20000));
    }

    @Test
    public void ownAdsShowInTheCallersContainerAndTellWhenDone() {
        // Loaded with no activity, the own ad cache falls through GDT to KS.
        drain(AdSDK::requestCustomerAd);
        settle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        Got own = take(AdSDK::requestCustomerAd, 2);
        // The second request finds the cache empty and loads a GDT own ad live.
        assertTrue(TestHost.idleUntil(() -> own.ads.size() == 2, 10000));
        assertEquals(AdType.KS_CUSTOMER_VIDEO, own.ads.get(0).getAdType());
        assertEquals(AdType.GDT_CUSTOMER, own.ads.get(1).getAdType());
        List<String> heard = new ArrayList<>();
        ShowCustomerAdCallback callback = new ShowCustomerAdCallback() {
            @Override
            public void dismissAD() {
                heard.add("dismiss");
            }

            @Override
            public void onADError(String adError) {
                heard.add("error " + adError);
            }
        };
        AdSDK.showCustomerAd(own.ads.get(0), container, activity, callback);
        assertNotNull(container.findViewById(R.id.video_container));
        container.findViewById(R.id.ad_dislike).performClick();
        assertEquals("[dismiss]", heard.toString());
        container.removeAllViews();
        AdSDK.showCustomerAd(own.ads.get(1), container, activity, callback);
        TestHost.idleFor(200);
        assertNotNull(container.findViewById(R.id.img_poster));
        // An image own ad is dismissed 15 seconds after it is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals("[dismiss, dismiss]", heard.toString());
    }

    @Test
    public void skipsCloseTheVideoInterstitialAndSplashBeforeTheirTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Heard video = show(activity, unit(AdType.TT_SDK_TYPE, AdType.TT_REWARD, "911010001"));
        assertTrue(TestHost.idleUntil(() -> video.events.contains("show"), 10000));
        tap(activity, "跳过");
        // TT closes the page after the skip: the app hears that close as the video's end.
        assertEquals(Arrays.asList("show", "skip", "complete"), video.events);
        Heard inter = show(activity, unit(AdType.KS_SDK_TYPE, AdType.KS_INTER, "4440100003"));
        assertTrue(TestHost.idleUntil(() -> inter.events.contains("show"), 10000));
        tap(activity, "跳过");
        assertEquals(Arrays.asList("show", "skip", "close"), inter.events);
        Heard splash = show(activity, unit(AdType.GDT_SDK_TYPE, AdType.GDT_SPLASH, "222010000000001"));
        assertTrue(TestHost.idleUntil(() -> splash.events.contains("show"), 10000));
        tap(activity, "跳过");
        assertEquals(Arrays.asList("show", "timeover"), splash.events);
        // Nothing more comes when their time would have been up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList(3, 3, 2), Arrays.asList(video.events.size(), inter.events.size(), splash.events.size()));
    }

    @Test
    public void theTtBannersCloseSelectsItsDislikeAndClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Heard banner = show(activity, unit(AdType.TT_SDK_TYPE, AdType.TT_BANNER, "915010001"));
        assertTrue(TestHost.idleUntil(() -> banner.events.contains("show"), 10000));
        tap(activity, "关闭");
        assertEquals(Arrays.asList("show", "close"), banner.events);
    }

    @Test
    public void rewardVideosGrantTheRewardOnlyWhenWatched() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        for (boolean skip : new boolean[]{true, false}) {
            Got gdt = new Got();
            GDTManager.getInstance().loadRewardVideoAdLang(unit(AdType.GDT_SDK_TYPE, AdType.GDT_REWARD, "221010000000001"), gdt);
            assertTrue(TestHost.idleUntil(() -> gdt.ads.size() == 1, 10000));
            Got ks = loadKsVideo("4410100003");
            for (AdCacheModel ad : new AdCacheModel[]{gdt.ads.get(0), ks.ads.get(0)}) {
                Heard video = new Heard(null);
                AdSDK.showVideoAd(activity, ad, video);
                assertTrue(TestHost.idleUntil(() -> video.events.contains("show"), 10000));
                if (skip) {
                    View window = ad.getAdType() == AdType.GDT_REWARD ? ShadowDialog.getLatestDialog().getWindow().getDecorView()
                            : activity.getWindow().getDecorView();
                    ArrayList<View> found = new ArrayList<>();
                    window.findViewsWithText(found, "跳过", View.FIND_VIEWS_WITH_TEXT);
                    found.get(0).performClick();
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                heard.add(ad.getAdType() + " " + video.events.contains("reward") + " " + video.events.contains("skip"));
            }
        }
        // A skipped video is heard as a skip, a watched one as its reward.
        assertEquals(Arrays.asList("2101 false true", "4101 false true", "2101 true false", "4101 true false"), heard);
    }

    @Test
    public void anExpiredTtVideoWithOnlyKsUnitsLeftLoadsKs() {
        AdCacheModel head = AdCacheManagerPlus.getInstance().getVideoCacheAndNotDelete();
        assertEquals(AdType.TT_REWARD, head.getAdType());
        head.setCurrentTime(0); // cached long ago: expired
        AdContants.setNotCacheSdk(AdType.TT_SDK_TYPE | AdType.GDT_SDK_TYPE); // TT and GDT switched off for videos
        Got video = take(AdSDK::requestVideoAd, 1);
        assertTrue(TestHost.idleUntil(() -> video.ads.size() + video.fails.size() > 0, 10000));
        assertEquals("4410100003", video.ads.get(0).getCodeId());
    }

    @Test
    public void withNoTtBannerUnitsAGdtBannerIsLoaded() {
        Robolectric.buildActivity(Activity.class).setup();
        for (SdkListModel sdk : AdContants.getSdkListModels()) {
            if (sdk.sdkType == AdType.TT_SDK_TYPE) sdk.bannerDatas.clear();
        }
        Got banner = take(AdSDK::requestBannerAd, 2);
        assertTrue(TestHost.idleUntil(() -> banner.ads.size() + banner.fails.size() == 2, 10000));
        assertTrue(banner.fails.isEmpty());
        AdCacheModel live = banner.ads.get(1);
        assertFalse(live.isCache());
        assertEquals("225010000000003", live.getCodeId());
    }

    @Test
    public void aKsOwnAdLoadFailsAtOnceWhileSwitchedOff() {
        Got own = new Got();
        KSManager.getInstance().setCanRequestCustomer(false);
        KSManager.getInstance().loadCustomerAdLang(unit(AdType.KS_SDK_TYPE, AdType.KS_CUSTOMER_VIDEO, "4460100001"), own);
        KSManager.getInstance().setCanRequestCustomer(true);
        assertEquals(Arrays.asList("own 暂时不可以缓存"), own.fails);
        TestHost.idleFor(200);
        assertTrue(own.ads.isEmpty());
    }

    @Test
    public void takingTheLastCachedAdWhileNoUnitsAreConfiguredLeavesTheCachesFreeToFillLater() {
        List<SdkListModel> lines = new ArrayList<>(AdContants.getSdkListModels());
        AdContants.getSdkListModels().clear(); // as before the config has come
        try {
            assertNotNull(CustomerCacheManager.getInstance().getOwnCache());
            assertNotNull(InteractionCacheManager.getInstance().getInsertCache());
            assertNotNull(BannerCacheManager.getInstance().getBannerCache());
        } finally {
            AdContants.getSdkListModels().addAll(lines);
        }
        AdSDK.startOpenCachePlus(-1);
        settle();
        assertNotNull(CustomerCacheManager.getInstance().getOwnCache());
        assertNotNull(InteractionCacheManager.getInstance().getInsertCache());
        assertNotNull(BannerCacheManager.getInstance().getBannerCache());
    }

    @Test
    public void aBannerFillThatFindsTheWalkRunOutLetsTheNextFillStartOver() throws Exception {
        try {
            int last = AdContants.getSdkListModels().get(0).bannerDatas.size() - 1;
            runOut(BannerCacheManager.class, last, AdContants::getBannerPos, AdContants::setBannerPos);
            assertNotNull(BannerCacheManager.getInstance().getBannerCache());
            settle();
            AdSDK.startOpenCachePlus(5);
            settle();
            assertNotNull(BannerCacheManager.getInstance().getBannerCache());
            settle();
        } finally {
            TestHost.field(BannerCacheManager.class, "sdkPos").setInt(null, 0);
            TestHost.field(BannerCacheManager.class, "daDiPos").setInt(null, 0);
            while (AdContants.getBannerPos() > 0) AdContants.backLevelBannerPos();
        }
    }

    @Test
    public void theSplashCacheFillsAgainAfterDestoryARunOutRoundAndAPlatformWithoutSplashList() throws Exception {
        SplashCacheManager splash = SplashCacheManager.getInstance();
        SdkListModel tt = AdContants.getSdkListModels().get(0);
        List<AdModel> ttUnits = tt.splashDatas;
        try {
            aMinute();
            // The app's end drops the cache thread; a take afterwards refills the cache a minute later.
            splash.destory();
            assertNotNull(splash.getSplashCache());
            aMinute();
            runOut(SplashCacheManager.class, ttUnits.size() - 1, AdContants::getSplashPos, AdContants::setSplashPos);
            // The round that finds the walk run out lets the next one start over.
            assertNotNull(splash.getSplashCache());
            aMinute();
            assertTrue(TestHost.idleUntil(() -> !busy(SplashCacheManager.class, "isCacheingSplash", null), 10000));
            AdSDK.startOpenCachePlus(-1);
            aMinute();
            assertNotNull(splash.getSplashCache());
            // The fallback walk meets a platform whose config sent no splash list.
            tt.splashDatas = null;
            TestHost.field(SplashCacheManager.class, "sdkPos").setInt(null, 1);
            TestHost.field(SplashCacheManager.class, "daDiPos").setInt(null, 0);
            while (AdContants.getSplashPos() < ttUnits.size() - 1) AdContants.setSplashPos();
            aMinute();
            assertNotNull(splash.getSplashCache());
        } finally {
            tt.splashDatas = ttUnits;
            TestHost.field(SplashCacheManager.class, "sdkPos").setInt(null, 0);
            TestHost.field(SplashCacheManager.class, "daDiPos").setInt(null, 0);
            while (AdContants.getSplashPos() > 0) AdContants.backLevelSplashPos();
        }
    }

    @Test
    public void aLoadThatAnswersAfterDestoryCrashesNothing() throws Exception {
        // A take starts a refill; the app ends (destory) before the refill's load answers on the main looper.
        int asked = logs("banner ", "当前请求的model");
        int answered = logs("banner 广告加载");
        assertNotNull(BannerCacheManager.getInstance().getBannerCache());
        waitOffTheLooper(() -> logs("banner ", "当前请求的model") > asked);
        BannerCacheManager.getInstance().destory();
        assertTrue(TestHost.idleUntil(() -> logs("banner 广告加载") > answered, 10000));

        SplashCacheManager splash = SplashCacheManager.getInstance();
        while (splash.getSplashCache() != null) ;
        int splashAsked = logs("Splash 当前请求的model");
        int splashAnswered = logs("Splash 广告加载");
        splash.startRequestSplashAd();
        waitOffTheLooper(() -> logs("Splash 当前请求的model") > splashAsked);
        splash.destory();
        assertTrue(TestHost.idleUntil(() -> logs("Splash 广告加载") > splashAnswered, 10000));
    }

    @Test
    public void theVideoAndStaticWalksEndWhenNothingIsLeftToRequest() throws Exception {
        AdCacheManagerPlus video = AdCacheManagerPlus.getInstance();
        StaticCacheManager stat = StaticCacheManager.getInstance();
        BooleanSupplier idle = () -> !busy(AdCacheManagerPlus.class, "isCacheingVideo", video)
                && !busy(StaticCacheManager.class, "isCacheingImage", stat);
        List<SdkListModel> lines = AdContants.getSdkListModels();
        List<List<AdModel>> kept = new ArrayList<>();
        for (SdkListModel line : lines) {
            kept.add(line.videoDatas);
            kept.add(line.staticDatas);
            line.videoDatas = new ArrayList<>();
            line.staticDatas = new ArrayList<>();
        }
        try {
            // No video or static unit on any platform: emptying the caches starts no walk.
            while (video.getVideoCache() != null) ;
            while (stat.getImageCache() != null) ;
            TestHost.idleFor(1000);
            assertTrue(idle.getAsBoolean());
            // TT and KS switched off, GDT with no static unit and no activity to load videos with: no fallback is left.
            for (int i = 0; i < lines.size(); i++) {
                lines.get(i).videoDatas = kept.get(2 * i);
                lines.get(i).staticDatas = i == 1 ? new ArrayList<>() : kept.get(2 * i + 1);
            }
            AdContants.setNotCacheSdk(AdType.TT_SDK_TYPE | AdType.KS_SDK_TYPE);
            AdContants.setNotCacheStaticSdk(AdType.TT_SDK_TYPE | AdType.KS_SDK_TYPE);
            video.getVideoCache();
            stat.getImageCache();
            assertTrue(TestHost.idleUntil(idle, 30000));
        } finally {
            for (int i = 0; i < lines.size(); i++) {
                lines.get(i).videoDatas = kept.get(2 * i);
                lines.get(i).staticDatas = kept.get(2 * i + 1);
            }
            for (Class<?> manager : new Class<?>[]{AdCacheManagerPlus.class, StaticCacheManager.class}) {
                for (String name : new String[]{"sdkPos", "daDiPos", "daDiTried"}) TestHost.field(manager, name).setInt(null, 0);
            }
            while (AdContants.getVideoPos() > 0) AdContants.backLevelVideoPos();
            while (AdContants.getImagePos() > 0) AdContants.backLevelImagePos();
        }
    }

    /** A cache's walk at its end, as after a fill in which every load failed: the last level, every fallback tried. */
    private static void runOut(Class<?> manager, int lastLevel, IntSupplier level, Runnable nextLevel) throws Exception {
        TestHost.field(manager, "sdkPos").setInt(null, 0);
        TestHost.field(manager, "daDiPos").setInt(null, AdContants.getSdkListModels().size());
        while (level.getAsInt() < lastLevel) nextLevel.run();
    }

    /** Lets the splash cache's minute pass. */
    private static void aMinute() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle();
    }

    /** Waits for the caches' own threads while the main looper, where the SDKs answer, stands still. */
    private static void waitOffTheLooper(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

    private static int logs(String... words) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && Arrays.stream(words).allMatch(item.msg::contains)) n++;
        }
        return n;
    }

    private static boolean busy(Class<?> manager, String name, Object owner) {
        try {
            return TestHost.field(manager, name).getBoolean(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
