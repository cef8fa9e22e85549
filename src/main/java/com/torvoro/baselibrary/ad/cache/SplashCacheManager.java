/*
 * Keeps a queue of preloaded splash ads that a background Looper thread fills one request at a
 * time. startCacheSplashAD arms a round after one minute. Each REQ_SPLASH message asks
 * getCurrentAdModel for the next model, and AdSplashUtils loads it. getCurrentAdModel walks the
 * platforms at the current level and then their last (fallback) entries. Both load callbacks post
 * REQ_SPLASH again, so the round runs until the queue reaches getSplashAdCount() or no model is
 * left. getSplashCache hands out the queue head and arms a new round once the queue is empty and
 * idle; all state is static and shared through the singleton, and destory ends the thread.
 */
package com.torvoro.baselibrary.ad.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.torvoro.baselibrary.ad.AdSplashUtils;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.ks.KSManager;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.remote.LoaderUser;
import com.torvoro.baselibrary.remote.ResponseObserver;
import com.torvoro.baselibrary.remote.base.BaseResponse;
import com.torvoro.baselibrary.remote.exception.ApiException;
import com.torvoro.baselibrary.utils.GzipSaltUtils;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.UIUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.LinkedList;
import java.util.List;

public class SplashCacheManager {

    /**
     * Created lazily in getInstance; every other field is static, so all callers share one queue,
     * one cache thread and one set of positions.
     */
    private static SplashCacheManager instance;
    //请求开屏广告缓存的消息
    private static final int REQ_SPLASH = 104;
    /**
     * Ready splash ads in load order; getSplashCache serves index 0 first, and the cache thread
     * appends new entries at the end.
     */
    private static final LinkedList<AdCacheModel> splashCacheModels = new LinkedList<>();
    /**
     * Handler of the cache thread; it is null until the first startRequestSplashAd and again after
     * destory.
     */
    private static Handler cacheHandler = null;
    /**
     * True from the moment startCacheSplashAD arms a round until the handler finds the queue full
     * or no model, or destory runs; while it is true, no new round is armed.
     */
    private static boolean isCacheingSplash = false;
    //开屏使用
    private static int sdkPos = 0, daDiPos = 0;

    private SplashCacheManager() {
    }

    public static SplashCacheManager getInstance() {
        synchronized (SplashCacheManager.class) {
            if (null == instance) {
                instance = new SplashCacheManager();
            }
        }
        return instance;
    }

    //--------------------------------begin  开屏广告缓存----------------------------------------------

    /**
     * 开始请求 开屏广告
     */
    public void startRequestSplashAd() {
        // The first call, or the first call after destory, starts the cache thread; the handler is
        // assigned on that thread before it posts the first message.
        if (cacheHandler == null) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    cacheHandler = new Handler(Looper.myLooper()) {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            switch (msg.what) {
                                case REQ_SPLASH:
                                    if (splashCacheModels.size() < AdContants.getSplashAdCount()) {
                                        AdModel model = getCurrentAdModel();
                                        if (model != null) {
                                            // The level is stored one-based: level index 0 is
                                            // recorded as 1 on the model and later copied to the
                                            // cached entry.
                                            model.currentLevel = AdContants.getSplashPos() + 1;
                                            requestSplashResource(model);
                                        } else {
                                            LogUtil.langGe("splash 缓存任务失败");
                                            // No model is left, so the level is backed off through
                                            // backLevelSplashPos and both positions are reset, and
                                            // the next round starts again from the first platform.
                                            AdContants.backLevelSplashPos();
                                            sdkPos = 0;
                                            daDiPos = 0;
                                            isCacheingSplash = false;
                                        }
                                    } else {
                                        // The queue is full, so the round ends without a request,
                                        // and the level and positions are kept.
                                        isCacheingSplash = false;
                                    }
                                    break;
                            }
                        }
                    };
                    cacheHandler.sendEmptyMessage(REQ_SPLASH);
                    Looper.loop();
                }
            };
            thread.start();
        } else {
            cacheHandler.sendEmptyMessage(REQ_SPLASH);
        }
    }

    /**
     * 开屏 图片的请求
     *
     * @param model
     */
    private void requestSplashResource(AdModel model) {
        AdSplashUtils.requestAdSplashCache(model, new LoadAdCallBack() {
            @Override
            public void loadADSuccess(AdCacheModel cacheModel) {
                UIUtils.reportUmMsg("ard_ad_splash", "", true, model);

                // Marks the entry as cached and copies the one-based level that the handler chose.
                cacheModel.setCache(true);
                cacheModel.setCurrentLevel(model.currentLevel);
                LogUtil.langGe("Splash 广告加载成功 " + cacheModel.toString());
                splashCacheModels.add(cacheModel);
                //缓存成功退回层级
                AdContants.backLevelSplashPos();
                // After a success, the next request starts again from the first platform and from
                // the first fallback platform.
                sdkPos = 0;
                daDiPos = 0;

                //上报日志,错误码
                ReportSplashAdErrorCode("0", cacheModel.getCodeId(), true);


                KSManager.getInstance().setCanRequestSplash(true);
                //获取完成后继续缓存
                if (cacheHandler != null) cacheHandler.sendEmptyMessage(REQ_SPLASH);
            }

            @Override
            public void loadADFail(String msg) {
                LogUtil.langGe("Splash 广告加载失败 " + model.toString());
                UIUtils.reportUmMsg("ard_ad_splash", msg, false, model);
                // After destory there is no round to continue.
                if (cacheHandler != null) cacheHandler.sendEmptyMessage(REQ_SPLASH);
            }

        });
    }


    /**
     * 获取开屏 当前应该请求的model
     *
     * @return
     */
    AdModel getCurrentAdModel() {
        // Picks the next model by recursion, advancing sdkPos or daDiPos before each recursive
        // call. Example: A has three splash entries, B has two, and the level is 1. A gives A[1]
        // since 1 < 2. For B, 1 is its last index, so the fallback branch returns A[2], then B[1]
        // on the next call because sdkPos stays put there. Then daDiPos reaches 2 and null ends
        // the round.
        int sdkCount = AdContants.getSdkListModels().size();
        if (sdkCount <= 0) {
            return null;
        }

        // A finished pass over all platforms wraps sdkPos to 0 and calls setSplashPos before the
        // level is read below.
        if (sdkPos >= sdkCount) {
            sdkPos = 0;
            AdContants.setSplashPos();
        }

        //得到当前应该请求的所有splash 的平台集合list
        List<AdModel> currentDatas = AdContants.getSdkListModels().get(sdkPos).splashDatas;
        if (currentDatas == null || currentDatas.size() <= 0) {
            //当前平台 无 splash广告 去下一个平台请求
            sdkPos++;
            return getCurrentAdModel();
        }

        //获得当前的层级
        int currentLevel = AdContants.getSplashPos();

        // The level is compared with each platform's own list size, so a platform with a shorter
        // list reaches its fallback branch at a lower level.
        if (currentLevel < currentDatas.size() - 1) {
            //说明还没有请求到打底
            sdkPos++;
            AdModel model = currentDatas.get(currentLevel);
            //codeId 为 0 时请求下一个model
			if (model.data != null && "0".equals(model.data.codeId)) {
                // sdkPos was already advanced, so the recursion moves on to the next platform at
                // the same level.
                return getCurrentAdModel();
            }
            LogUtil.langGe("Splash 当前请求的model " + model.toString() + "   层级是 " + currentLevel + "层");
            return model;
        } else if (currentLevel == currentDatas.size() - 1) {
            //已经到了最后一层 进入取打底model
            LogUtil.langGe("Splash 进入了打底广告 ");
            // Unlike sdkPos, daDiPos does not wrap here; once every platform's fallback has been
            // tried, null ends the round and the handler resets both positions.
            if (daDiPos >= sdkCount) {
                UIUtils.reportBugly("王小明 Splash 打底广告请求失败");
                return null;
            }
            // The fallback is the last entry of each platform's list, taken in platform order
            // regardless of sdkPos.
            List<AdModel> dadiList = AdContants.getSdkListModels().get(daDiPos).splashDatas;
            daDiPos++;
            if (dadiList != null && !dadiList.isEmpty()) {
                AdModel model = dadiList.get(dadiList.size() - 1);
                //codeId 为 0 时请求下一个model
				if (model.data != null && "0".equals(model.data.codeId)) {
                    return getCurrentAdModel();
                }
                LogUtil.langGe("Splash 当前请求的model " + model.toString() + "   层级是 " + currentLevel + "层");
                return model;
            } else {
                LogUtil.langGe("Splash 打底广告是空");
                return getCurrentAdModel();
            }

        } else {
            //已经超过最后一层,不再请求
            LogUtil.langGe("Splash 已经请求到最底层了,且请求失败");
            return null;
        }
    }

    /**
     * 获取开屏 广告
     *
     * @return
     */
    public AdCacheModel getSplashCache() {

        synchronized (splashCacheModels) {
            // Returns null on an empty queue without arming a round.
            if (!splashCacheModels.isEmpty()) {
                //获取最优的广告,
                AdCacheModel result = splashCacheModels.get(0);
                removeZeroSplashCache();
                return result;
            }
        }
        return null;

    }

    /**
     * 移除开屏位置为0的缓存
     */
    private void removeZeroSplashCache() {
        // Runs under the lock taken in getSplashCache; the refill it may start with false posts on
        // the cache thread when that thread exists.
        splashCacheModels.remove(0);
        if (splashCacheModels.isEmpty() && !isCacheingSplash) {//缓存已空且没有正在缓存,需要继续缓存
            startCacheSplashAD(false);
        }
    }

    /**
     * 开始缓存开屏广告
     */
    public void startCacheSplashAD(boolean rightNow) {
        // A round starts only when none is running and the queue is empty. With rightNow true, or
        // when there is no cache thread (not started yet or ended by destory), the start is posted
        // through a new Handler on the calling thread's Looper, so the caller needs a Looper. With
        // false it is posted on the cache thread. Both paths wait 60 seconds.
        if (isCacheingSplash || splashCacheModels.size() > 0) {
            return;
        }

        // With no splash source configured, nothing is scheduled and the flag stays false, so a
        // later call can try again.
        if (AdContants.getSplashAdSourceCount() > 0) {
            // Set before the delay so that calls made during the waiting minute return early.
            isCacheingSplash = true;
            if (rightNow || null == cacheHandler) {
                //延迟一分钟后开始请求
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startRequestSplashAd();
                    }
                }, 60 * 1000);
            } else {
                if (null != cacheHandler) {
                    //延迟一分钟后开始请求
                    cacheHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startRequestSplashAd();
                        }
                    }, 60 * 1000);
                }
            }

        }
    }

    public void destory() {
        LogUtil.langGe("SplashCacheManager  destory");
        if (cacheHandler != null) {
            // Drops pending REQ_SPLASH messages and delayed starts and ends the cache thread. With
            // the handler cleared, the next startRequestSplashAd() creates a new thread.
            cacheHandler.removeCallbacksAndMessages(null);
            cacheHandler.getLooper().quit();
            cacheHandler = null;
        }

        // Clearing the flag lets the next startCacheSplashAD arm a round; the queue and both
        // positions are kept.
        if (isCacheingSplash) {
            isCacheingSplash = false;
        }

    }


    /*********
     * 开屏 error 统计的  错误码
     ***************/
    private static StringBuffer loadSplashAdFailCodeStr = null;

    /**
     * Collects codeId:errorCode pairs separated by commas. A success call appends its own pair,
     * drops the trailing comma, clears the buffer and sends the gzipped text with type 2. Example:
     * a failure pair for code a with error e, then success for code b, sends a:e,b:0.
     */
    public void ReportSplashAdErrorCode(String errorCode, String codeId, boolean isSuccess) {
        if (loadSplashAdFailCodeStr == null) {
            loadSplashAdFailCodeStr = new StringBuffer();
        }
        loadSplashAdFailCodeStr.append(codeId).append(":").append(errorCode).append(",");
        if (isSuccess) {
            final String str = loadSplashAdFailCodeStr.deleteCharAt(loadSplashAdFailCodeStr.length() - 1).toString();
            loadSplashAdFailCodeStr = null;
            LogUtil.langGe("拉取开屏缓存失败的统计 " + str);
            String gzip = GzipSaltUtils.compress(str);
            // Each report gets its own CompositeDisposable; a failed upload only sets a display
            // message, and the text is not kept for a retry.
            LoaderUser.getInstance().reportCacheErrorAd(gzip, 2).subscribe(new ResponseObserver<BaseResponse>(new CompositeDisposable()) {
                @Override
                public void onSuccess(BaseResponse bean) {
                    LogUtil.langGe("拉取开屏缓存失败的统计上报成功" + str);
                }

                @Override
                public void onFailure(ApiException apiException) {
                    apiException.setDisplayMessage("SplashCacheError");
                }
            });
        }

    }

}
