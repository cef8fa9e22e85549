/*
 * Shows a full-screen, vertically paged feed of draw video ads with a countdown that unlocks a
 * money reward. requestNetWork loads the first batch through AdSDK, and setNewDatas turns each
 * batch into DrawItems in cacheDatas, the list the adapter also reads. MineHandler messages drive
 * the one-second countdown ticks and the delayed swipe hint; when the countdown runs out, the
 * red-envelope icon wobbles and a tap opens ShowMoneyDialog, whose button restarts the countdown
 * and credits the user through LoaderUser. Landing on the second-to-last page, pulling up or
 * pulling down fetches more ads. The views, handler, adapter and layoutManager created in
 * initViews must exist before the load callbacks or setListener's listeners run.
 */
package com.torvoro.baselibrary.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.torvoro.baselibrary.R;
import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.cache.DrawCacheManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.adapters.DrawItem;
import com.torvoro.baselibrary.adapters.DrawRecyclerAdapter;
import com.torvoro.baselibrary.base.BaseActivity;
import com.torvoro.baselibrary.remote.LoaderUser;
import com.torvoro.baselibrary.remote.ResponseObserver;
import com.torvoro.baselibrary.remote.bean.UserMoneyBean;
import com.torvoro.baselibrary.remote.exception.ApiException;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.TToast;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.widgets.CircleProgressView;
import com.torvoro.baselibrary.widgets.ShowMoneyDialog;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class DrawAdActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout draw_refresh;
    private TextView draw_countDown;
    private CircleProgressView draw_seekbar;
    private ImageView draw_hongbao;
    private ImageView draw_back;
    private ImageView draw_hand;
    private RelativeLayout draw_up_container;
    private TextView draw_remind;
    private ImageView draw_back2;
    private TextView draw_update;
    private FrameLayout draw_no_data;
    private CompositeDisposable disposable;
    private DrawRecyclerAdapter mAdapter;
    private LinearLayoutManager layoutManager;
    private SnapHelper snapHelper;

    /**
     * Carries both the countdown ticks and the slide hint; onDestroy clears all of its pending
     * messages.
     */
    private MineHandler handler;
    /**
     * Moves the hand image 200px up over 1000ms with 3 repeats, so one hint runs for about 4
     * seconds.
     */
    private ObjectAnimator moveAnimator;
    /**
     * Wobbles the red-envelope icon without end once the countdown finishes, until a tap calls
     * end().
     */
    private ObjectAnimator rotateAnimation;
    private ShowMoneyDialog dialog;

    /**
     * What codes must match the dispatch in MineHandler.handleMessage.
     */
    public static final int MSG_COUNT_DOWN = 4001;
    public static final int MSG_SLIDE_HINT = 4002;

    /**
     * Remaining seconds; totalSecond keeps the starting value so each claim can reset the timer.
     * Both are overwritten from the intent in initViews.
     */
    private int second = 30;
    private int totalSecond = 30;
    /**
     * Read from the intent and passed unchanged to the dialog and to addMoneyForUser.
     */
    private int money, type, source;

    /**
     * Set only when the countdown drops below zero, and cleared on the tap that opens the dialog,
     * so the dialog opens once per countdown cycle.
     */
    private boolean canGetMoney = false;
    /**
     * Stays true until the first hand animation ends; while it is true, a page change does not
     * remove a pending hint message.
     */
    private boolean isFirstShowHuadong = true;
    /**
     * Adapter position of the page the snap helper last settled on; starts at the first page.
     */
    private int currentPosition = 0;


    @Override
    protected void setWindowFlag() {
        hideNavigationBar();
    }


    @Override
    protected void requestNetWork() {
        // Clearing first makes the batch start at position 0, and setNewDatas with refresh=true
        // then redraws the whole list.
        cacheDatas.clear();
        AdSDK.requestDrawAd(new LoadAdCallBack() {
            @Override
            public void loadADSuccess(AdCacheModel adList) {
                setNewDatas(adList, true);
                // The countdown starts only when the first batch holds at least one ad; a
                // pull-to-refresh success does not start it.
                if (adList != null && adList.getAdLists() != null && adList.getAdLists().size() > 0) {
                    startCountDown();
                }
            }

            @Override
            public void loadADFail(String errorMsg) {
                // The empty-state view holds draw_update, whose click calls autoRefresh to retry.
                showNoDataView(View.VISIBLE);
            }
        });
    }

    final void showNoDataView(int visible) {
        draw_no_data.setVisibility(visible);
    }

    /**
     * Shows the current value at once and schedules the first tick a second later; each tick in
     * updateCountDown schedules the next, so every call starts its own chain of ticks.
     */
    private void startCountDown() {
        if (draw_countDown != null) {
            String curSecond = second + "s";
            draw_countDown.setText(curSecond);
        }
        handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
    }


    @Override
    protected void setListener() {
        // Only logs the adapter positions of pages as they attach and detach.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                int position = layoutManager.getPosition(view);
                LogUtil.langGe("ViewAttached " + position);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                int position = layoutManager.getPosition(view);
                LogUtil.langGe("ViewDetached " + position);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // PagerSnapHelper leaves exactly one page snapped once scrolling is idle, so
                // findSnapView gives the page now on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LogUtil.langGe("停止滚动");
                    View view = snapHelper.findSnapView(layoutManager);
                    int position = recyclerView.getChildAdapterPosition(view);
                    // On a real page change, a pending hint is dropped (only after the first hint
                    // has played) and a running hand animation is ended, which fires its end
                    // listener and hides draw_up_container.
                    if (currentPosition != position) {
                        currentPosition = position;
                        if (!isFirstShowHuadong) {
                            handler.removeMessages(MSG_SLIDE_HINT);
                        }
                        if (moveAnimator != null && moveAnimator.isRunning()) {
                            moveAnimator.end();
                        }
                    }
                    LogUtil.langGe("停止滚动 " + position);
                    // Prefetches on the second-to-last page: with 5 items, settling on position 3
                    // asks AdSDK for more, and a success is appended with refresh=false.
                    if (position == cacheDatas.size() - 2) {
                        AdSDK.requestDrawAd(new LoadAdCallBack() {
                            @Override
                            public void loadADSuccess(AdCacheModel adList) {
                                setNewDatas(adList, false);
                            }

                            @Override
                            public void loadADFail(String errorMsg) {
                                TToast.show(DrawAdActivity.this, "已经到底了，请稍等");
                            }
                        });
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        draw_back.setOnClickListener(this);
        draw_back2.setOnClickListener(this);
        draw_update.setOnClickListener(this);
        draw_hongbao.setOnClickListener(this);
        // Success hides the empty-state view and replaces the whole list; on failure the old items
        // stay and the empty-state view is shown over them.
        draw_refresh.setOnRefreshListener(refreshlayout -> {
            if (draw_refresh.isRefreshing()) {
                DrawCacheManager.getInstance().requestNewDrawAd(new LoadAdCallBack() {
                    @Override
                    public void loadADSuccess(AdCacheModel adList) {
                        showNoDataView(View.GONE);
                        refreshlayout.finishRefresh(true);
                        cacheDatas.clear();
                        setNewDatas(adList, true);
                    }

                    @Override
                    public void loadADFail(String errorMsg) {
                        showNoDataView(View.VISIBLE);
                        refreshlayout.finishRefresh(false);
                    }
                });
            }
        });

        // Appends a new batch from DrawCacheManager; a failed load keeps the current items and
        // only shows a toast.
        draw_refresh.setOnLoadMoreListener(refreshlayout -> {
            DrawCacheManager.getInstance().requestNewDrawAd(new LoadAdCallBack() {
                @Override
                public void loadADSuccess(AdCacheModel adList) {
                    refreshlayout.finishLoadMore(true);
                    setNewDatas(adList, false);
                }

                @Override
                public void loadADFail(String errorMsg) {
                    refreshlayout.finishLoadMore(false);
                    TToast.show(DrawAdActivity.this, "已经到底了，请稍等");
                }
            });
        });
    }


    @Override
    protected void onDestroy() {
        // cancel() still delivers onAnimationEnd to the listener before removeAllListeners
        // detaches it, so the hint container is hidden on the way out.
        if (moveAnimator != null && moveAnimator.isRunning()) {
            moveAnimator.cancel();
            moveAnimator.removeAllListeners();
        }
        if (rotateAnimation != null && rotateAnimation.isRunning()) {
            rotateAnimation.cancel();
        }
        recyclerView.clearOnScrollListeners();
        recyclerView.clearOnChildAttachStateChangeListeners();
        // Calls startCacheDrawAD on the shared DrawCacheManager as this screen closes.
        DrawCacheManager.getInstance().startCacheDrawAD();
        TToast.reset();
        // MineHandler holds only a soft reference, so queued ticks or hints would still reach this
        // activity if they were left in the queue.
        handler.removeCallbacksAndMessages(null);
        // Disposes the CompositeDisposable handed to ResponseObserver in the reward call.
        disposable.dispose();
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras read as 0; startActivity refuses to launch with money or second equal
            // to 0.
            money = intent.getIntExtra("money", 0);
            type = intent.getIntExtra("type", 0);
            source = intent.getIntExtra("source", 0);
            second = intent.getIntExtra("second", 0);
            // totalSecond copies the starting value so the claim handler and the progress ratio
            // can use it.
            totalSecond = second;
        } else {
            // finish() does not return here, so the view setup below still runs.
            finish();
        }

        recyclerView = findViewById(R.id.draw_recycler);
        draw_refresh = findViewById(R.id.draw_refresh);
        draw_countDown = findViewById(R.id.draw_countDown);
        draw_seekbar = findViewById(R.id.draw_seekbar);
        draw_hongbao = findViewById(R.id.draw_hongbao);
        draw_back = findViewById(R.id.draw_back);
        draw_hand = findViewById(R.id.draw_hand);
        draw_up_container = findViewById(R.id.draw_up_container);
        draw_remind = findViewById(R.id.draw_remind);
        String text = "观看<font color='#FFD906'>30S</font>可领红包";
        draw_remind.setText(Html.fromHtml(text));
        draw_back2 = findViewById(R.id.draw_back2);
        draw_update = findViewById(R.id.draw_update);
        draw_no_data = findViewById(R.id.draw_no_data);

        disposable = new CompositeDisposable();
        draw_refresh.setRefreshHeader(new ClassicsHeader(this));
        draw_refresh.setRefreshFooter(new ClassicsFooter(this));

        // PagerSnapHelper settles every fling on a single full page, which the scroll listener
        // relies on.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        // The adapter gets cacheDatas itself, so setNewDatas changes the adapter's data directly
        // and only has to notify it.
        mAdapter = new DrawRecyclerAdapter(cacheDatas, this);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        handler = new MineHandler(this);
        // The first swipe hint comes 10 seconds after opening; later ones are scheduled when a
        // KsDrawAd video ends.
        handler.sendEmptyMessageDelayed(MSG_SLIDE_HINT, 10000);
        moveAnimator = ObjectAnimator.ofFloat(draw_hand, "translationY", 0f, -200f);
        moveAnimator.setDuration(1000);
        moveAnimator.setRepeatCount(3);
        // Each hint run ends by hiding the container, and the first one also hides draw_remind and
        // clears isFirstShowHuadong.
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                draw_up_container.setVisibility(View.GONE);
                if (isFirstShowHuadong) {
                    isFirstShowHuadong = false;
                    draw_remind.setVisibility(View.GONE);
                }
            }
        });
        // Keyframes 0, -20, 0, 20, 0 degrees over 800ms, restarting without end.
        rotateAnimation = ObjectAnimator.ofFloat(draw_hongbao, "rotation", 0f, -20f, 0f, 20f, 0f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimation.setRepeatMode(ValueAnimator.RESTART);

        dialog = new ShowMoneyDialog(DrawAdActivity.this);
        // Resets second to totalSecond and schedules a tick before the server call, so the next
        // cycle starts even if the credit fails. With totalSecond 30, the label shows 29s one
        // second after the tap.
        dialog.setOnClickBottomListener(() -> {
            dialog.dismiss();
            second = totalSecond;
            handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
            // The success toast and report need a non-null bean; onFailure only hands the error to
            // ResponseObserver.
            LoaderUser.getInstance().addMoneyForUser(false, type, money, source)
                    .subscribe(new ResponseObserver<UserMoneyBean>(disposable) {
                        @Override
                        public void onSuccess(UserMoneyBean userMoneyBean) {
                            if (userMoneyBean != null) {
                                TToast.show(DrawAdActivity.this, "红包已经到账");
                                UIUtils.reportUmSpecialMsg("get_red_money", "成功领取红包-" + PrefUtil.getLong("USERID"));
                            }
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            super.onFailure(e);
                        }
                    });
        });
        // Reports the open event together with the user id stored under USERID.
        UIUtils.reportUmSpecialMsg("open_draw", "打开DrawActivity-" + PrefUtil.getLong("USERID"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_activity_draw;
    }

    /**
     * Every addition goes through setNewDatas, and it is cleared only in requestNetWork and on a
     * pull-to-refresh success.
     */
    List<DrawItem> cacheDatas = new ArrayList<>();

    /**
     * Collects the batch items whose class matches the batch's declared ad type, wires their
     * listeners, appends them, then notifies the adapter: a full redraw when refresh is true,
     * otherwise a range insert from the old size. With 4 items held and 3 new ones, that is
     * notifyItemRangeInserted(4, 3). A null batch changes nothing, and items of another class are
     * skipped.
     */
    final void setNewDatas(AdCacheModel list, boolean refresh) {
        if (list != null) {
            int oldSize = cacheDatas.size();
            List<DrawItem> tempList = new ArrayList<>();
            if (list.getAdType() == AdType.KS_DRAW) {
                for (Object data : list.getAdLists()) {
                    if (data instanceof KsDrawAd) {
                        tempList.add(new DrawItem(AdType.KS_DRAW, data));
                        KsDrawAd ksAd = (KsDrawAd) data;
                        // Only KsDrawAd items hook playback here; onVideoPlayEnd queues the next
                        // swipe hint 10 seconds later.
                        ksAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked() {
                                LogUtil.langGe("ks draw 广告点击回调");
                            }

                            @Override
                            public void onAdShow() {
                                LogUtil.langGe("ks draw 广告曝光回调");
                            }

                            @Override
                            public void onVideoPlayStart() {
                                LogUtil.langGe("ks draw 广告视频开始播放");
                            }

                            @Override
                            public void onVideoPlayPause() {
                                LogUtil.langGe("ks draw 广告视频暂停播放");
                            }

                            @Override
                            public void onVideoPlayResume() {
                                LogUtil.langGe("ks draw 广告视频恢复播放");
                            }

                            @Override
                            public void onVideoPlayEnd() {
                                LogUtil.langGe("ks draw 广告视频播放结束");
                                handler.sendEmptyMessageDelayed(MSG_SLIDE_HINT, 10000);
                            }

                            @Override
                            public void onVideoPlayError() {
                                LogUtil.langGe("ks draw 广告视频播放出错");
                            }
                        });
                    }
                }
            } else if (list.getAdType() == AdType.GDT_DRAW) {
                for (Object data : list.getAdLists()) {
                    if (data instanceof KsDrawAd) {
                        tempList.add(new DrawItem(AdType.GDT_DRAW, data));
                    }
                }
            } else if (list.getAdType() == AdType.TT_DRAW) {
                for (Object data : list.getAdLists()) {
                    if (data instanceof TTNativeExpressAd) {
                        tempList.add(new DrawItem(AdType.TT_DRAW, data));
                        TTNativeExpressAd ad = (TTNativeExpressAd) data;
                        ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                            @Override
                            public void onVideoLoad() {
                            }

                            @Override
                            public void onVideoError(int errorCode, int extraCode) {

                            }

                            @Override
                            public void onVideoAdStartPlay() {

                            }

                            @Override
                            public void onVideoAdPaused() {

                            }

                            @Override
                            public void onVideoAdContinuePlay() {

                            }

                            @Override
                            public void onProgressUpdate(long current, long duration) {

                            }

                            @Override
                            public void onVideoAdComplete() {
                            }

                            @Override
                            public void onClickRetry() {
                                Log.d("drawss", "onClickRetry!");
                            }
                        });

                        // render() is called for each express ad as it is collected, before the
                        // adapter is notified.
                        ad.setCanInterruptVideoPlay(true);
                        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {

                            }

                            @Override
                            public void onAdShow(View view, int type) {
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {

                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {

                            }
                        });
                        ad.render();
                    }
                }
            }
            cacheDatas.addAll(tempList);
            if (refresh) {
                mAdapter.notifyDataSetChanged();
            } else {
                //新增数据
                mAdapter.notifyItemRangeInserted(oldSize, tempList.size());
            }
        }
    }

    /**
     * Decrements first, then shows the new value. With totalSecond 30 and second 29, progress is
     * (30-29)*100/30 = 3 in integer division, and it reaches 100 at 0. At -1, no tick is
     * scheduled, so the timer stops until a claim resets it; from 30 the reward unlocks on the
     * 31st tick.
     */
    public void updateCountDown() {
        if (draw_countDown != null) {
            second--;
            if (second >= 0) {
                String curSecond = second + "s";
                draw_countDown.setText(curSecond);
                draw_seekbar.setProgress((totalSecond - second) * 100 / totalSecond);
                handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
            } else {
                canGetMoney = true;
                draw_countDown.setText("可领取");
                rotateAnimation.start();
            }
        }
    }

    /**
     * Called through MSG_SLIDE_HINT; the animator's end listener hides the container again.
     */
    public void splashThreeSecond() {
        draw_up_container.setVisibility(View.VISIBLE);
        moveAnimator.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.draw_back || id == R.id.draw_back2) {
            finish();
        } else if (id == R.id.draw_hongbao) {
            // Clearing the flag before showing the dialog keeps further taps from reopening it
            // until the next countdown finishes.
            if (canGetMoney) {
                canGetMoney = false;
                rotateAnimation.end();
                dialog.setMoney(money);
                dialog.show();
            }
        } else if (id == R.id.draw_update) {
            // autoRefresh puts the layout into the refreshing state, so the refresh listener's
            // isRefreshing check passes.
            draw_refresh.autoRefresh();
        }
    }

    /**
     * Hides both the navigation and status bars with the layout extending under them; from KitKat,
     * sticky immersive mode keeps them hidden after an edge swipe, and older releases fall back to
     * low profile.
     */
    private void hideNavigationBar() {
        int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * Returns without launching when money or second is 0, which also keeps totalSecond non-zero
     * for the progress division in updateCountDown.
     */
    public static void startActivity(Context context, int money, int source, int type, int second) {
        if (money == 0 || second == 0) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, DrawAdActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("source", source);
        intent.putExtra("type", type);
        intent.putExtra("second", second);
        context.startActivity(intent);
    }
}
