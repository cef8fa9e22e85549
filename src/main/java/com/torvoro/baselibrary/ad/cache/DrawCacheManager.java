/*
 * Keeps a static queue of preloaded draw ads, filled by walking a waterfall of ad units on a
 * background Looper thread. startCacheDrawAD starts a run, and each REQ_DRAW message picks the
 * next candidate with getCurrentAdModel and requests it. Both the success and failure callbacks
 * post REQ_DRAW again, until the queue holds getInsertCacheCount entries or no candidate remains.
 * The cursors sdkPos and daDiPos, the level kept in AdContants and the isCacheingDraw flag are
 * shared by the loop, getDrawCache and requestNewDrawAd.
 */
package com.torvoro.baselibrary.ad.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.torvoro.baselibrary.ad.AdDrawUtils;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.ks.KSManager;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.UIUtils;

import java.util.LinkedList;
import java.util.List;

public class DrawCacheManager {
    private static DrawCacheManager instance;
    private static final int REQ_DRAW = 107;
    /**
     * Static, so every caller shares one queue; the loop thread appends and getDrawCache takes
     * from the head.
     */
    private static LinkedList<AdCacheModel> drawCacheModels = new LinkedList<>();
    /**
     * Created by the first loop thread and reused; later runs only post a message to it.
     */
    private static Handler otherHandler = null;
    /**
     * sdkPos is the line of getSdkListModels tried next at the current level; daDiPos is the line
     * whose last unit, the fallback, is tried next.
     */
    private static int sdkPos = 0;
    private static int daDiPos = 0;
    /**
     * Set at the start of a run and cleared when the handler finds the queue full or no candidate
     * left; volatile because the loop thread writes it and callers read it.
     */
    private volatile boolean isCacheingDraw = false;

    private DrawCacheManager() {
    }

    /**
     * 单例
     */
    public static DrawCacheManager getInstance() {
        synchronized (DrawCacheManager.class) {
            if (instance == null) {
                instance = new DrawCacheManager();
            }
        }
        return instance;
    }

    /**
     * 开始缓存draw广告
     */
    public void startCacheDrawAD() {
        // Only starts when no run is active and the queue is empty, so a call during a run does
        // nothing.
        if (!isCacheingDraw
                && drawCacheModels.size() <= 0) {
            if (AdContants.getInsertAdSourceCount() > 0) {
                isCacheingDraw = true;
                startRequestDrawResource();
            }
        }
    }

    private void startRequestDrawResource() {
        if (otherHandler == null) {
            // The thread prepares its own Looper so every request step runs serially on it;
            // Looper.loop does not return, so the thread stays alive for later runs.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    otherHandler = new Handler(Looper.myLooper()) {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            // A full queue ends the run; clearing the flag lets startCacheDrawAD
                            // begin again once the queue is empty.
                            if (msg.what == REQ_DRAW
                                    && drawCacheModels.size() < AdContants.getInsertCacheCount()) {
                                AdModel adModel = getCurrentAdModel();
                                if (adModel != null) {
                                    adModel.currentLevel = AdContants.getInsertPos() + 1;
                                    requestDrawResource(adModel);
                                } else {
                                    LogUtil.langGe("draw 缓存任务失败");
                                    // No candidate left: the level is stepped back and both
                                    // cursors are set to 0, so the next run starts again from the
                                    // first line.
                                    AdContants.backLevelInsertPos();
                                    sdkPos = 0;
                                    daDiPos = 0;
                                    isCacheingDraw = false;
                                }
                            } else {
                                isCacheingDraw = false;
                            }
                        }
                    };
                    otherHandler.sendEmptyMessage(REQ_DRAW);
                    Looper.loop();
                }
            };
            thread.start();

        } else {
            otherHandler.sendEmptyMessage(REQ_DRAW);
        }
    }

    // 请求缓存draw广告
    private void requestDrawResource(AdModel model) {
        // A failure keeps the cursors, which getCurrentAdModel already moved past this unit, so
        // the next message tries the following candidate.
        AdDrawUtils.requestAdDrawCache(model, new LoadAdCallBack() {
            @Override
            public void loadADSuccess(AdCacheModel adCacheModel) {
                UIUtils.reportUmMsg("ard_ad_insert", "", true, model);
                adCacheModel.setCache(true);
                adCacheModel.setCurrentLevel(model.currentLevel);
                LogUtil.langGe("insert 广告加载成功 " + adCacheModel.toString());
                // After a success the level and both cursors are reset, so the next slot is filled
                // starting again from the first line.
                drawCacheModels.add(adCacheModel);
                AdContants.backLevelInsertPos();
                sdkPos = 0;
                daDiPos = 0;
                KSManager.getInstance().setCanRequestInster(true);
                otherHandler.sendEmptyMessage(REQ_DRAW);
            }

            @Override
            public void loadADFail(String errorMsg) {
                UIUtils.reportUmMsg("ard_ad_insert", errorMsg, false, model);
                LogUtil.langGe("insert 广告加载失败 " + model.toString());
                otherHandler.sendEmptyMessage(REQ_DRAW);
            }
        });
    }

    /**
     * 获取 当前 缓存请求层级 model
     */
    private synchronized AdModel getCurrentAdModel() {
        // Each line in getSdkListModels holds units by level, and its last unit is the fallback.
        // Below the last level, lines are taken in order through sdkPos, and a wrap calls
        // setInsertPos for the new level. At the last level, each line's fallback is taken through
        // daDiPos. Example with lines [a0,a1,a2] and [b0,b1,b2], level 0, and setInsertPos
        // stepping by one: a0, b0, a1, b1, a2, b2, then null.
        int sdkCount = AdContants.getSdkListModels().size();
        if (sdkCount <= 0) {
            return null;
        }
        // 当前单条线都执行完毕
        // 进入下一层 sdkPos = 0;
        if (sdkPos >= sdkCount) {
            sdkPos = 0;
            int insertPos = AdContants.setInsertPos();
            LogUtil.langGe("insert 该层已经结束，进入第 " + insertPos + "层");
        }
        List<AdModel> currentInsertDatas = AdContants.getSdkListModels().get(sdkPos).insertDatas;
        LogUtil.langGe("insert 当前一共有 " + currentInsertDatas.size() + " 层");
        // 当前线广告为空,跳到下一条线
        if (currentInsertDatas.isEmpty()) {
            sdkPos++;
            return getCurrentAdModel();
        }
        // 获取当前层显示广告的位置
        int pos = AdContants.getInsertPos();
        // 如果当前位置小于广告总数-1
        if (pos < currentInsertDatas.size() - 1) {
            sdkPos++;
            AdModel adModel = currentInsertDatas.get(pos);
            // sdkPos was already advanced, so skipping a unit with codeId "0" moves the recursion
            // on to the next line.
            if (adModel.data != null && "0".equals(adModel.data.codeId)) {
                LogUtil.langGe("Insert 该广告源codeId = 0");
                return getCurrentAdModel();
            }
            LogUtil.langGe("Insert 当前请求的model " + adModel.toString() + "   层级是 " + pos + "层");
            return adModel;
        } else if (pos == currentInsertDatas.size() - 1) {
            LogUtil.langGe("Insert 进入了打底广告 ");
            // Every line's fallback has been tried since the last reset, so the walk ends with
            // null.
            if (daDiPos >= sdkCount) {
                UIUtils.reportBugly("李小明 Insert 打底广告缓存请求失败");
                return null;
            }
            List<AdModel> currentInsertDatasDD = AdContants.getSdkListModels().get(daDiPos).insertDatas;
            // 拿到每条线打底广告
            daDiPos++;
            // 该线打底广告为空,继续下一条线
            if (currentInsertDatasDD.isEmpty()) {
                LogUtil.langGe("Insert 打底广告是空");
                return getCurrentAdModel();
            }
            // daDiPos was advanced first, so a skip by recursion tries the next line's fallback.
            AdModel adModel = currentInsertDatasDD.get(currentInsertDatasDD.size() - 1);
            if (adModel.data != null && "0".equals(adModel.data.codeId)) {
                LogUtil.langGe("Insert 该打底广告源codeId = 0");
                return getCurrentAdModel();
            }
            LogUtil.langGe("Insert 当前请求的model " + adModel.toString() + "   层级是 " + pos + "层");
            return adModel;
        } else {
            LogUtil.langGe("Insert 已经请求到最底层了,且请求失败");
            return null;
        }
    }

    /**
     * 获取缓存广告数据
     */
    public AdCacheModel getDrawCache() {
        // When taking the oldest entry leaves the queue empty and no run is active, a new caching
        // run starts before the entry is returned.
        synchronized (drawCacheModels) {
            if (!drawCacheModels.isEmpty()) {
                AdCacheModel adCacheModel = drawCacheModels.remove(0);
                if (drawCacheModels.isEmpty() && !isCacheingDraw) {
                    // 重新请求缓存
                    startCacheDrawAD();
                }
                return adCacheModel;
            } else {
                return null;
            }
        }
    }

    /**
     * 从广告源请求新的draw广告
     */
    public void requestNewDrawAd(LoadAdCallBack loadAdCallBack) {
        // Shares and advances the same cursors as the cache loop. The ad goes straight to the
        // caller's callback and is never added to the cache. Tells the caller through loadADFail
        // when there is no candidate or no line has a unit.
        AdModel currentAdModel = AdContants.getInsertAdSourceCount() > 0 ? getCurrentAdModel() : null;
        if (currentAdModel != null) {
            // Uses the same level rule as the cache loop, insertPos plus one.
            currentAdModel.currentLevel = AdContants.getInsertPos() + 1;
            AdDrawUtils.requestAdDrawCache(currentAdModel, loadAdCallBack);
        } else {
            loadAdCallBack.loadADFail("no draw ad is left");
        }
    }
}
