/*
 * Drives GameActivity and the UnityJava bridge it returns through banner, feed, reward video,
 * interstitial and splash flows, against the server TestHost starts and the ad caches AdSDK fills.
 * Each test starts the game with startGame, then calls the bridge and waits on the main looper
 * with TestHost.idleUntil. Ad outcomes land in the shared heard list in arrival order. The cache
 * managers and ActivityManagerUtil are singletons that outlive each test, so setUp re-initialises
 * the SDK and the After method drains the caches and waits for them to refill to a known full
 * state.
 */
package org.zenbevio.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.renvivan.common.activity.WebViewActivity;
import com.renvivan.test.TestHost;
import com.renvivan.xfty.BuildConfig;
import com.renvivan.xfty.R;
import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.cache.AdCacheManagerPlus;
import com.torvoro.baselibrary.ad.cache.CustomerCacheManager;
import com.torvoro.baselibrary.ad.cache.InteractionCacheManager;
import com.torvoro.baselibrary.ad.cache.SplashCacheManager;
import com.torvoro.baselibrary.ad.cache.StaticCacheManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.impls.ShowInterActionCallback;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.remote.LoaderUser;
import com.torvoro.baselibrary.remote.bean.UserBean;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.actv.ActivityManagerUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zenbevio.listener.IInteractionAdListener;
import org.zenbevio.listener.IRewardVideoAdListener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

/** The game host and its Unity bridge, on the server stand-in's ad config and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * controller drives the lifecycle (pause, stop, restart, destroy) of game, its activity; both
     * are replaced on each startGame call.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    /**
     * Listener callbacks append here as short strings such as "show" or "fail 1"; the list is
     * synchronized since they need not arrive on the test thread.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // The server and permissions are set up before any SDK or activity code runs, as both are
        // needed by the init below.
        TestHost.startServer();
        TestHost.grantPermissions();
        ActivityManagerUtil.getInstance().showSplash(false); // static: another test may have left the game
        // A one-element array lets the anonymous callback set a flag that the wait below can read.
        boolean[] answered = {false};
        AdSDK.initSDKPlus(new LoadAdCallBack() {
            @Override
            public void loadADSuccess(AdCacheModel model) {
                answered[0] = true;
            }

            @Override
            public void loadADFail(String msg) {
                answered[0] = true;
            }
        });
        // Either callback ends the wait, so the test goes on whether or not the config load
        // succeeded.
        assertTrue(TestHost.idleUntil(() -> answered[0], 30_000));
        // TT stays initialised across tests while Robolectric ends each test's application (its
        // onTerminate destroys the banner and splash caches), so start the caches as TT's init does.
        AdSDK.startOpenCachePlus(-1);
    }

    /**
     * Leaves the caches full and idle, as after a start: they refill only once empty, so what is left is taken,
     * and no fill is left waiting for a load that the looper reset drops.
     */
    @After
    public void leaveTheCachesFull() {
        ActivityManagerUtil.getInstance().showSplash(false); // a stopped game sets it; the next game's onResume reads it
        while (AdCacheManagerPlus.getInstance().getVideoCache() != null) ;
        while (StaticCacheManager.getInstance().getImageCache() != null) ;
        while (InteractionCacheManager.getInstance().getInsertCache() != null) ;
        // Waits until each list is back at its configured count and no manager is still filling;
        // the result is not asserted, so a timeout here does not fail the test.
        TestHost.idleUntil(() -> cached(AdCacheManagerPlus.class, "videoCacheModels") == AdContants.getVideoCacheCount()
                && cached(StaticCacheManager.class, "imageCacheModels") == AdContants.getImageCacheCount()
                && cached(InteractionCacheManager.class, "insertCacheModels") == AdContants.getInsertCacheCount()
                && !(boolean) field(AdCacheManagerPlus.class, "isCacheingVideo")
                && !(boolean) field(StaticCacheManager.class, "isCacheingImage")
                && !(boolean) field(InteractionCacheManager.class, "isCacheingInsert")
                && !(boolean) field(CustomerCacheManager.class, "isCacheingOwn"), 30_000);
    }

    /**
     * With waitForRoots false the activity is returned just after setup, before getSplashRoot is
     * non-null; callsBeforeTheRootsAreBuiltRequestNothing relies on that.
     */
    private void startGame(boolean waitForRoots) {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        if (waitForRoots) assertTrue(TestHost.idleUntil(() -> game.getSplashRoot() != null, 10_000));
    }

    /**
     * Reads a field by name through TestHost.field: a static field is read with a null target, an
     * instance field from the object the class's static getInstance returns.
     */
    private static Object field(Class<?> manager, String name) {
        try {
            Field field = TestHost.field(manager, name);
            return field.get(Modifier.isStatic(field.getModifiers()) ? null : manager.getMethod("getInstance").invoke(null));
        } catch (Exception e) {
            // Any reflection failure becomes an AssertionError, so a wrong field name fails the
            // test instead of leaving a wait condition to throw on each poll.
            throw new AssertionError(e);
        }
    }

    /**
     * Size of a manager's cached-ad list, for example imageCacheModels; the named field must hold
     * a List.
     */
    private static int cached(Class<?> manager, String list) {
        return ((List<?>) field(manager, list)).size();
    }

    private static void waitForCache(Class<?> manager, String list) {
        // Fails the test unless at least one ad is cached within 30 s of looper time.
        assertTrue(TestHost.idleUntil(() -> cached(manager, list) > 0, 30_000));
    }

    /** Registers a new user with the server stand-in and stores it as the welcome flow does. */
    private static void register() {
        // Both the in-memory and the stored token are cleared so the registration request carries
        // no earlier user's token.
        AppInfo.accessToken = null;
        PrefUtil.forget(PrefUtil.ACCESSTOKEN);
        UserBean user = TestHost.answer(LoaderUser.getInstance().registerLang());
        // Token and user id are stored where later requests, such as the reward report, read them.
        PrefUtil.putData(PrefUtil.ACCESSTOKEN, user.getToken());
        PrefUtil.putData(PrefUtil.USERID, user.getUserId());
    }

    /**
     * Records each reward-video outcome with a prefix, so a test can compare the sequence, e.g.
     * ["success 3"].
     */
    private IRewardVideoAdListener rewardListener() {
        return new IRewardVideoAdListener() {
            @Override
            public void onLoadFail(String errMssg) {
                heard.add("loadFail " + errMssg);
            }

            @Override
            public void onShowSuccess(String callBack) {
                heard.add("success " + callBack);
            }

            @Override
            public void onShowFail(String errMssg) {
                heard.add("fail " + errMssg);
            }

            @Override
            public void onVideoSkip() {
                heard.add("skip");
            }
        };
    }

    /**
     * Records each interstitial outcome the same way, sharing heard and the loadFail prefix with
     * the reward listener.
     */
    private IInteractionAdListener interactionListener() {
        return new IInteractionAdListener() {
            @Override
            public void onAdLoadFail(String errMssg) {
                heard.add("loadFail " + errMssg);
            }

            @Override
            public void onAdShowSuccess() {
                heard.add("show");
            }

            @Override
            public void onAdShowFail(String errMssg) {
                heard.add("fail " + errMssg);
            }

            @Override
            public void onAdSkip() {
                heard.add("skip");
            }

            @Override
            public void onAdClose() {
                heard.add("close");
            }
        };
    }

    @Test
    public void getAppInfoGivesTheAppInfoAsJson() throws Exception {
        startGame(false);
        BaseApplication.initAppInfo(); // as the welcome flow does
        // GetAppInfo returns a JSON string; each key is checked against the AppInfo value it
        // mirrors, with gps taken from AppInfo.location.
        JSONObject info = new JSONObject(game.GetUnityJava().GetAppInfo());
        assertEquals("1.0.0", info.getString("versionName"));
        assertEquals(String.valueOf(AppInfo.versionCode), info.getString("versionCode"));
        assertEquals(AppInfo.market, info.getString("market"));
        assertEquals(String.valueOf(AppInfo.appId()), info.getString("appId"));
        assertEquals(AppInfo.location, info.getString("gps"));
        assertEquals("android", info.getString("os"));
        // isTest follows the build's DEBUG flag, while isShowLog is expected true either way.
        assertEquals(BuildConfig.DEBUG, info.getBoolean("isTest"));
        assertTrue(info.getBoolean("isShowLog"));
    }

    @Test
    public void showBannerAdShowsTheBannerInTheBannerRoot() {
        startGame(true);
        game.GetUnityJava().ShowBannerAd(game);
        FrameLayout banner = game.getBannerRoot();
        // The banner arrives asynchronously, so the test waits for exactly one child instead of
        // checking right after the call.
        assertTrue(TestHost.idleUntil(() -> banner.getChildCount() == 1, 10_000));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A positive height shows the banner got a real pixel size; WRAP_CONTENT (-2) and
        // MATCH_PARENT (-1) would fail this.
        assertTrue(banner.getChildAt(0).getLayoutParams().height > 0);
    }

    @Test
    public void showStaticAdShowsTheFeedAndItsCloseButtonReleasesBothRoots() {
        startGame(true);
        // ShowStaticAd needs a cached feed; with none it only toasts, as
        // loadFailuresToastAndReachTheListeners shows.
        waitForCache(StaticCacheManager.class, "imageCacheModels");
        UnityJava unity = game.GetUnityJava();
        unity.ShowBannerAd(game);
        unity.ShowStaticAd(game);
        FrameLayout feed = game.getStaticRoot();
        FrameLayout banner = game.getBannerRoot();
        assertTrue(TestHost.idleUntil(() -> feed.getChildCount() == 1 && banner.getChildCount() == 1, 10_000));
        assertEquals(View.VISIBLE, feed.getVisibility());
        assertTrue(TestHost.idleUntil(() -> feed.getChildCount() == 2, 10_000)); // the close button, 3 s later
        ImageView close = (ImageView) feed.getChildAt(1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) close.getLayoutParams();
        // The close button is 75 by 75 pixels at the right edge of the feed root.
        assertEquals(Arrays.asList(75, 75, Gravity.RIGHT), Arrays.asList(params.width, params.height, params.gravity));
        assertEquals(R.mipmap.icon_close, shadowOf(close.getDrawable()).getCreatedFromResId());
        // One click hides and empties both the feed and the banner root, so closing the feed ends
        // the banner too.
        close.performClick();
        assertEquals(Arrays.asList(View.GONE, 0, View.GONE, 0), Arrays.asList(feed.getVisibility(),
                feed.getChildCount(), banner.getVisibility(), banner.getChildCount()));
    }

    @Test
    public void showRewardVideoAdPlaysTheVideoAndStoresTheAckOfTheRewardReport() {
        startGame(true);
        register();
        // Starting the ack at 5 makes the change to 1 observable.
        PrefUtil.putData(PrefUtil.ACK, 5);
        // getVideoCacheAndNotDelete peeks at the next video without taking it, so its level can be
        // read before the show consumes it.
        assertTrue(TestHost.idleUntil(() -> AdCacheManagerPlus.getInstance().getVideoCacheAndNotDelete() != null, 30_000));
        int level = AdCacheManagerPlus.getInstance().getVideoCacheAndNotDelete().getCurrentLevel();
        game.GetUnityJava().ShowRewardVideoAd(game, rewardListener(), "3", "看视频领红包", "看完视频领取奖励");
        // The toast is checked right after the call with no looper run in between, so it is shown
        // before the report is answered.
        assertEquals("完整观看视频才能领取奖励哦~", ShadowToast.getTextOfLatestToast());
        // the server counts this new user's reward reports: the first one answers ack 1
        assertTrue(TestHost.idleUntil(() -> PrefUtil.getInt(PrefUtil.ACK) == 1, 20_000));
        // The tips dialog shows the title and description passed to ShowRewardVideoAd.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("看视频领红包", ((TextView) tips.findViewById(R.id.id_video_ad_tips_dialog_title)).getText().toString());
        assertEquals("看完视频领取奖励", ((TextView) tips.findViewById(R.id.id_video_ad_tips_dialog_desc)).getText().toString());
        // The single outcome carries the level read earlier, so the listener heard about the video
        // that was peeked.
        assertEquals(Collections.singletonList("success " + level), heard);
    }

    @Test
    public void eachPlayGivesOneOutcomeAndTheAckStaysWhenTheServerSendsNone() {
        startGame(true);
        AppInfo.accessToken = null;
        PrefUtil.forget(PrefUtil.ACCESSTOKEN); // no user: the server answers the reward report with 401
        PrefUtil.putData(PrefUtil.ACK, 5);
        UnityJava unity = game.GetUnityJava();
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        // Response lines are caught through OkHttp's logger because the 401 itself reaches no
        // listener.
        Handler okHttpLog = new Handler() { // the app logs each HTTP answer through OkHttp's logger
            @Override
            public void publish(LogRecord record) {
                // Only response lines for the reward report path are kept, one per play.
                if (record.getMessage().startsWith("<-- ") && record.getMessage().contains("/api/user_recover/aya")) answers.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler is removed in the finally block so later tests' requests are not collected.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(okHttpLog);
        try {
            for (int play = 1; play <= 2; play++) {
                // Each play waits for a fresh cached video, as the previous play took one.
                assertTrue(TestHost.idleUntil(() -> AdCacheManagerPlus.getInstance().getVideoCacheAndNotDelete() != null, 30_000));
                unity.ShowRewardVideoAd(game, rewardListener(), "3", "", "");
                // An effectively final copy of play for the lambda; play 2 waits for the second
                // answer.
                int reports = play;
                assertTrue(TestHost.idleUntil(() -> answers.size() == reports, 20_000));
                // An extra second lets any work after the logged response finish, so the checks
                // below see the settled state.
                TestHost.idleFor(1000);
                assertTrue(answers.get(play - 1).startsWith("<-- 401"));
                assertEquals(play, heard.size());
                // The listener still hears success for the watched video even though the report
                // was refused.
                assertTrue(heard.get(play - 1).startsWith("success "));
                // A 401 carries no ack, so the stored 5 must survive both plays.
                assertEquals(5, PrefUtil.getInt(PrefUtil.ACK));
            }
        } finally {
            Logger.getLogger(OkHttpClient.class.getName()).removeHandler(okHttpLog);
        }
        assertNull(ShadowDialog.getLatestDialog()); // no description, no tips dialog
    }

    @Test
    public void showInteractionAdShowsTheInterstitialAndTheListenerHearsShowAndClose() {
        startGame(true);
        waitForCache(InteractionCacheManager.class, "insertCacheModels");
        game.GetUnityJava().ShowInteractionAd(game, interactionListener());
        // close is expected last, so once it is heard both events are in.
        assertTrue(TestHost.idleUntil(() -> heard.contains("close"), 10_000));
        assertEquals(Arrays.asList("show", "close"), heard);
        // Closing the interstitial must leave the game running.
        assertFalse(game.isFinishing());
    }

    @Test
    public void loadFailuresToastAndReachTheListeners() {
        startGame(true);
        // every cached ad was taken by another caller; refills land only while the main looper runs
        while (AdCacheManagerPlus.getInstance().getVideoCache() != null) ;
        while (StaticCacheManager.getInstance().getImageCache() != null) ;
        while (InteractionCacheManager.getInstance().getInsertCache() != null) ;
        UnityJava unity = game.GetUnityJava();
        // With the feed cache empty the feed root stays hidden and a failure toast is shown.
        unity.ShowStaticAd(game);
        assertEquals("资源请求失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, game.getStaticRoot().getVisibility());
        unity.ShowRewardVideoAd(game, rewardListener(), "3", "", "");
        assertEquals("当前请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        unity.ShowInteractionAd(game, interactionListener());
        // The reward listener gets the empty-cache message and the interstitial listener gets
        // "fail", in call order.
        assertEquals(Arrays.asList("loadFail 没有缓存的广告", "loadFail fail"), heard);
        // the interstitial cache was restarted: the next call shows one
        waitForCache(InteractionCacheManager.class, "insertCacheModels");
        // After the refill the same call reaches the show callback.
        unity.ShowInteractionAd(game, interactionListener());
        assertTrue(TestHost.idleUntil(() -> heard.contains("show"), 10_000));
    }

    @Test
    public void callsBeforeTheRootsAreBuiltRequestNothing() {
        // A feed is cached before the game exists, so an unchanged count later proves no feed was
        // taken.
        waitForCache(StaticCacheManager.class, "imageCacheModels");
        startGame(false);
        // A null banner root confirms the roots are not built yet when startGame(false) returns.
        assertNull(game.getBannerRoot());
        int cachedFeeds = cached(StaticCacheManager.class, "imageCacheModels");
        game.GetUnityJava().ShowStaticAd(game);
        game.GetUnityJava().ShowBannerAd(game);
        game.removeSplashView();
        assertEquals(cachedFeeds, cached(StaticCacheManager.class, "imageCacheModels"));
        // Three seconds of looper time let the roots be built and posted work run; both roots must
        // end hidden and empty, so the earlier calls were dropped, not queued.
        TestHost.idleFor(3000);
        assertEquals(Arrays.asList(View.GONE, 0, View.GONE, 0), Arrays.asList(game.getStaticRoot().getVisibility(),
                game.getStaticRoot().getChildCount(), game.getBannerRoot().getVisibility(), game.getBannerRoot().getChildCount()));
    }

    @Test
    public void returningToTheGameShowsTheSplashUntilItsTimeIsOver() {
        startGame(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the splash cache starts after a minute
        waitForCache(SplashCacheManager.class, "splashCacheModels");
        // Stopping the game marks the splash as showable, which the After method clears for the
        // next test.
        controller.pause().stop();
        assertTrue(ActivityManagerUtil.getInstance().getCanShowSplash());
        // onResume reads and clears the flag, then shows the splash root.
        controller.restart().resume();
        FrameLayout splash = game.getSplashRoot();
        assertFalse(ActivityManagerUtil.getInstance().getCanShowSplash());
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertTrue(TestHost.idleUntil(() -> splash.getChildCount() == 1, 10_000));
        // The splash hides and empties itself once its time is over, within 20 s of looper time.
        assertTrue(TestHost.idleUntil(() -> splash.getVisibility() == View.GONE && splash.getChildCount() == 0, 20_000));
    }

    @Test
    public void leavingTheGameWithBackLeavesNoSplashAndTheNextStartReachesTheGame() {
        startGame(true);
        // Back finishes the game; after destroy the splash flag must stay false so the next start
        // goes straight to the game.
        game.onBackPressed();
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(ActivityManagerUtil.getInstance().getCanShowSplash());
        startGame(true);
        assertEquals(View.GONE, game.getSplashRoot().getVisibility());
    }

    @Test
    public void aKsPlayErrorFinishesThePageInFrontButNotTheGame() {
        startGame(true);
        String url = "http://product.example/help.html";
        // OpenWebPage launches a WebViewActivity with the URL, which TestHost.startNext then
        // starts so its WebView can be checked.
        game.OpenWebPage(url);
        WebViewActivity page = TestHost.startNext(game, WebViewActivity.class).get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Stopping the game leaves the page in front, so the play error below should finish the
        // page.
        controller.pause().stop();
        AdSDK.showInteractionAd(page, failingKsInterstitial(), callback());
        TestHost.idleFor(500);
        assertTrue(page.isFinishing());
        controller.restart().resume();
        // With the game resumed in front, the same error only reports failure and the game keeps
        // running.
        AdSDK.showInteractionAd(game, failingKsInterstitial(), callback());
        TestHost.idleFor(500);
        // Each failing show reports "fail 1", the 1 being the first argument passed to
        // onVideoPlayError.
        assertEquals(Arrays.asList("fail 1", "fail 1"), heard);
        assertFalse(game.isFinishing());
    }

    @Test
    public void destroyingTheGameReleasesTheAds() {
        startGame(true);
        game.GetUnityJava().ShowBannerAd(game);
        FrameLayout banner = game.getBannerRoot();
        assertTrue(TestHost.idleUntil(() -> banner.getChildCount() == 1, 10_000));
        // Destroy alone must hide and empty the banner root, with no bridge call.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList(View.GONE, 0), Arrays.asList(banner.getVisibility(), banner.getChildCount()));
    }

    /** A KS interstitial whose video fails to play, as the SDK reports it. */
    private static AdCacheModel failingKsInterstitial() {
        AdCacheModel<KsInterstitialAd> model = new AdCacheModel<>(new KsInterstitialAd() {
            private AdInteractionListener listener;

            @Override
            public void setAdInteractionListener(AdInteractionListener l) {
                listener = l;
            }

            @Override
            public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
                // The error fires as soon as showing is asked, so no show or close callback
                // precedes it.
                listener.onVideoPlayError(1, 0);
            }
        });
        model.setAdType(AdType.KS_INTER);
        model.setCodeId("4440100001");
        return model;
    }

    /**
     * Records show, fail, close and skip in heard; showInterAction records nothing, so only
     * outcomes are compared.
     */
    private ShowInterActionCallback callback() {
        return new ShowInterActionCallback() {
            @Override
            public void showInerActionAd() {
                heard.add("show");
            }

            @Override
            public void showInterAction(AdCacheModel model) {
            }

            @Override
            public void showInterActionFail(String msg) {
                heard.add("fail " + msg);
            }

            @Override
            public void onADClosed() {
                heard.add("close");
            }

            @Override
            public void onAdSkip() {
                heard.add("skip");
            }
        };
    }
}
