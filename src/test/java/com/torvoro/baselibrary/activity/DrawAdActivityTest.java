package com.torvoro.baselibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kwad.sdk.api.KsDrawAd;
import com.renvivan.test.TestHost;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.torvoro.baselibrary.R;
import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.cache.DrawCacheManager;
import com.torvoro.baselibrary.ad.cache.InteractionCacheManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.ad.model.SdkListModel;
import com.torvoro.baselibrary.adapters.DrawItem;
import com.torvoro.baselibrary.adapters.DrawRecyclerAdapter;
import com.torvoro.baselibrary.adapters.DrawRecyclerHolder;
import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.remote.LoaderUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


@RunWith(RobolectricTestRunner.class)
public class DrawAdActivityTest {

    @Test
    public void cachedDrawAdsCountDownAndRedPacketIsClaimed() throws Exception {
        adsReady();
        // The first visit finds nothing cached and shows the "no data" view; closing the screen starts the draw cache.
        ActivityController<DrawAdActivity> first = start(5, 2);
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.draw_no_data).getVisibility());
        first.get().findViewById(R.id.draw_back2).performClick();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        assertTrue(TestHost.idleUntil(() -> cached() > 0, 30000));

        DrawAdActivity draw = start(5, 2).get();
        RecyclerView recycler = draw.findViewById(R.id.draw_recycler);
        assertTrue(TestHost.idleUntil(() -> recycler.getChildCount() > 0, 10000));
        assertEquals(AdType.KS_DRAW, draw.cacheDatas.get(0).adType);
        assertTrue(((ViewGroup) recycler.getChildAt(0)).getChildCount() > 0);
        assertEquals(View.GONE, draw.findViewById(R.id.draw_no_data).getVisibility());
        TextView countDown = draw.findViewById(R.id.draw_countDown);
        assertEquals("2s", countDown.getText().toString());
        // The swipe-up hint plays after 10 s; when it ends it hides itself and the "watch 30 s" remark.
        assertTrue(TestHost.idleUntil(() -> draw.findViewById(R.id.draw_remind).getVisibility() == View.GONE, 60000));
        assertEquals(View.GONE, draw.findViewById(R.id.draw_up_container).getVisibility());

        // An expired token: the claim fails with the 401 toast and credits nothing; the countdown starts again.
        String before = AppInfo.accessToken; // a static the request headers read: restored for later tests
        try {
            AppInfo.accessToken = "";
            String token = register();
            AppInfo.accessToken = "expired";
            claim(draw);
            assertTrue(TestHost.idleUntil(() -> ShadowToast.showedToast("登录已过期，请退出登录"), 20000));
            assertFalse(ShadowToast.showedToast("红包已经到账"));
            assertTrue(TestHost.idleUntil(() -> "1s".contentEquals(countDown.getText()), 5000));

            AppInfo.accessToken = token;
            claim(draw);
            assertTrue(TestHost.idleUntil(() -> ShadowToast.showedToast("红包已经到账"), 20000));
        } finally {
            AppInfo.accessToken = before;
        }
    }

    @Test
    public void updatePullDownAndLoadMoreEachLoadANewDrawAdAfterFailedTriesUntilTheWalkRunsOut() throws Exception {
        adsReady();
        DrawAdActivity draw = start(5, 30).get();
        RecyclerView recycler = draw.findViewById(R.id.draw_recycler);
        SmartRefreshLayout refresh = draw.findViewById(R.id.draw_refresh);
        View noData = draw.findViewById(R.id.draw_no_data);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(0, recycler.getAdapter().getItemCount());

        // Each try takes the next candidate of the interstitial lists; one that is no draw unit shows the
        // "no data" view and ends the refresh, so the next tap or pull tries again.
        assertTrue(tries(refresh, () -> draw.findViewById(R.id.draw_update).performClick(), () -> !draw.cacheDatas.isEmpty()) <= 3);
        assertEquals(View.GONE, noData.getVisibility());
        Object first = draw.cacheDatas.get(0);
        assertTrue(tries(refresh, () -> pullDown(refresh), () -> draw.cacheDatas.get(0) != first) <= 3);
        int loaded = draw.cacheDatas.size();
        assertTrue(tries(refresh, refresh::autoLoadMore, () -> draw.cacheDatas.size() > loaded) <= 3);
        assertTrue(TestHost.idleUntil(() -> recycler.getAdapter().getItemCount() == draw.cacheDatas.size(), 10000));

        // Once the walk has run out, a pull ends with the "no data" view and a load-more with its toast.
        walkRunOut();
        ShadowToast.reset();
        recycler.scrollToPosition(0); // a pull starts at the top of the list
        TestHost.idleFor(500);
        pullDown(refresh);
        assertEquals(RefreshState.RefreshReleased, refresh.getState());
        assertTrue(TestHost.idleUntil(() -> refresh.getState() == RefreshState.None, 20000));
        assertEquals(View.VISIBLE, noData.getVisibility());
        refresh.autoLoadMore();
        assertTrue(TestHost.idleUntil(() -> refresh.getState() == RefreshState.None, 20000));
        assertTrue(ShadowToast.showedToast("已经到底了，请稍等"));
        freshDrawCache(); // the insert level is shared with the interstitial cache of later tests

        draw.findViewById(R.id.draw_back).performClick();
        assertTrue(draw.isFinishing());
    }

    /** Repeats the gesture until loaded, each time waiting for the layout to finish; answers the number of tries. */
    private static int tries(SmartRefreshLayout refresh, Runnable gesture, BooleanSupplier loaded) {
        for (int i = 1; i <= 5; i++) {
            gesture.run();
            TestHost.idleFor(1000);
            assertTrue(TestHost.idleUntil(() -> refresh.getState() == RefreshState.None, 20000));
            if (loaded.getAsBoolean()) return i;
        }
        return Integer.MAX_VALUE;
    }

    /** A finger drags the list down by half the screen and lets go. */
    private static void pullDown(View refresh) {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    @Test
    public void zeroMoneyOrSecondsStartsNothing() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DrawAdActivity.startActivity(game, 0, 7, 3, 30);
        DrawAdActivity.startActivity(game, 5, 7, 3, 0);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** The ad config from the server, the SDKs initialised and the draw cache empty, as on a first start. */
    private static void adsReady() throws Exception {
        TestHost.startServer();
        TestHost.grantPermissions();
        freshDrawCache();
        boolean[] done = {false};
        AdSDK.initSDKPlus(new LoadAdCallBack() {
            @Override
            public void loadADSuccess(AdCacheModel model) {
                done[0] = true;
            }

            @Override
            public void loadADFail(String error) {
                done[0] = true;
            }
        });
        assertTrue(TestHost.idleUntil(() -> done[0], 30000));
        // The interstitial cache walks the same insert level as the draw cache: let it fill first.
        InteractionCacheManager inserts = InteractionCacheManager.getInstance();
        TestHost.idleUntil(() -> !flag(inserts, "isCacheingInsert") && !((List<?>) get(InteractionCacheManager.class, "insertCacheModels", null)).isEmpty(), 20000);
    }

    /** Starts the screen the way a caller (the game) does: a public entry from its own activity. */
    private static ActivityController<DrawAdActivity> start(int money, int second) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DrawAdActivity.startActivity(game, money, 7, 3, second);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(second, intent.getIntExtra("second", 0));
        return Robolectric.buildActivity(DrawAdActivity.class, intent).setup();
    }

    /** Waits for the red packet, opens it and taps the dialog's claim button. */
    private static void claim(DrawAdActivity draw) {
        TextView countDown = draw.findViewById(R.id.draw_countDown);
        assertTrue(TestHost.idleUntil(() -> "可领取".contentEquals(countDown.getText()), 20000));
        draw.findViewById(R.id.draw_hongbao).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> claim = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(claim, "立即领取", View.FIND_VIEWS_WITH_TEXT);
        ArrayList<View> money = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(money, "5", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, money.size());
        claim.get(0).performClick();
        assertFalse(dialog.isShowing());
    }

    private static String register() {
        return TestHost.answer(LoaderUser.getInstance().registerLang()).getToken();
    }

    /** The draw cache, its cursor and the insert level are static: start each test as a fresh process does. */
    private static void freshDrawCache() throws Exception {
        TestHost.field(DrawCacheManager.class, "sdkPos").setInt(null, 0);
        TestHost.field(DrawCacheManager.class, "daDiPos").setInt(null, 0);
        ((List<?>) TestHost.field(DrawCacheManager.class, "drawCacheModels").get(null)).clear();
        TestHost.field(DrawCacheManager.class, "isCacheingDraw").setBoolean(DrawCacheManager.getInstance(), false);
        while (AdContants.getInsertPos() > 0) AdContants.backLevelInsertPos();
    }

    /** The walk at its end, as after many refreshes: the fallback level with every line's fallback used. */
    private static void walkRunOut() throws Exception {
        List<SdkListModel> lines = AdContants.getSdkListModels();
        TestHost.field(DrawCacheManager.class, "sdkPos").setInt(null, 0);
        TestHost.field(DrawCacheManager.class, "daDiPos").setInt(null, lines.size());
        while (AdContants.getInsertPos() < lines.get(0).insertDatas.size() - 1) AdContants.setInsertPos();
    }

    private static int cached() {
        return ((List<?>) get(DrawCacheManager.class, "drawCacheModels", null)).size();
    }

    private static boolean flag(Object owner, String name) {
        return (Boolean) get(owner.getClass(), name, owner);
    }

    private static Object get(Class<?> type, String name, Object owner) {
        try {
            return TestHost.field(type, name).get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aDrawAdBoundToAnotherHolderMovesIntoIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View[] adViews = {new View(host), new View(host)};
        List<DrawItem> items = new ArrayList<>();
        for (View adView : adViews) {
            items.add(new DrawItem<>(AdType.KS_DRAW, new KsDrawAd() {
                @Override
                public void setAdInteractionListener(AdInteractionListener listener) {
                }

                @Override
                public View getDrawView(Context context) {
                    return adView;
                }
            }));
        }
        DrawRecyclerAdapter adapter = new DrawRecyclerAdapter(items, host);
        RecyclerView recycler = new RecyclerView(host);
        recycler.setLayoutManager(new LinearLayoutManager(host));
        DrawRecyclerHolder first = (DrawRecyclerHolder) adapter.onCreateViewHolder(recycler, AdType.KS_DRAW);
        DrawRecyclerHolder second = (DrawRecyclerHolder) adapter.onCreateViewHolder(recycler, AdType.KS_DRAW);
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(second, 1);
        // The recycler hands position 0 to the other holder, as after a scroll back.
        adapter.onBindViewHolder(second, 0);
        assertSame(adViews[0], second.frameLayout.getChildAt(0));
        assertEquals(1, second.frameLayout.getChildCount());
    }

    @Test
    public void withNoInsertUnitsAPullFailsAtOnceAndTheCacheFillsOnceTheyCome() throws Exception {
        adsReady();
        List<SdkListModel> lines = AdContants.getSdkListModels();
        List<List<AdModel>> units = new ArrayList<>();
        try {
            for (SdkListModel line : lines) {
                units.add(line.insertDatas);
                line.insertDatas = new ArrayList<>();
            }
            List<String> fails = new ArrayList<>();
            DrawCacheManager.getInstance().requestNewDrawAd(new LoadAdCallBack() {
                @Override
                public void loadADSuccess(AdCacheModel model) {
                }

                @Override
                public void loadADFail(String error) {
                    fails.add(error);
                }
            });
            assertEquals("[no draw ad is left]", fails.toString());
            DrawCacheManager.getInstance().startCacheDrawAD(); // as the screen's close does
        } finally {
            for (int i = 0; i < units.size(); i++) lines.get(i).insertDatas = units.get(i);
        }
        DrawCacheManager.getInstance().startCacheDrawAD();
        assertTrue(TestHost.idleUntil(() -> cached() > 0 && !flag(DrawCacheManager.getInstance(), "isCacheingDraw"), 30000));
        freshDrawCache();
    }
}
