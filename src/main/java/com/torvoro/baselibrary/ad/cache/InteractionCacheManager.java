/*
 * Keeps a static queue of preloaded interstitial ads, filled one unit at a time by a waterfall
 * walk that runs as REQ_INSERT messages on a background Looper thread. Each message picks a
 * candidate with getCurrentAdModel and requests it. The success or failure callback then posts the
 * next message, until the queue holds getInsertCacheCount entries or no candidate remains. The
 * walk shares the cursors sdkPos and daDiPos and the level kept in AdContants. While isOpenLog is
 * true, it skips units whose sdkType bit is set in getNotCacheInterSdk. getInsertCache hands out
 * the head and restarts the loop when the queue runs dry, and each successful load is reported
 * through ReportInterAdErrorCode.
 */
package com.torvoro.baselibrary.ad.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.torvoro.baselibrary.ad.AdInteractionUtils;
import com.torvoro.baselibrary.ad.AdType;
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

/**
 * @Description:  插屏缓存池子
 */
public class InteractionCacheManager {
    private static InteractionCacheManager instance;
    private static final int REQ_INSERT = 103;
    /**
     * Static queue; adds on the loop thread and removals in getInsertCache both lock on this list.
     */
    private static LinkedList<AdCacheModel> insertCacheModels = new LinkedList<>();
    private static Handler otherHandler = null;
    /**
     * sdkPos is the line of getSdkListModels tried next at the current level; daDiPos is the line
     * whose fallback, its last unit, is tried next.
     */
    private static int sdkPos = 0;
    private static int daDiPos = 0;
    /**
     * Set at the start of a run and cleared when the handler finds the queue full or no candidate
     * left; volatile because it is written on the loop thread and read by callers.
     */
    private volatile boolean isCacheingInsert = false;

    // 不缓存的上报
    private static StringBuffer loadInterAdFailCodeStr;

    private InteractionCacheManager() {
    }

    /**
     * 单例
     */
    public static InteractionCacheManager getInstance() {
        synchronized (InteractionCacheManager.class) {
            if (instance == null) {
                instance = new InteractionCacheManager();
            }
        }
        return instance;
    }

    /**
     * 开始缓存插屏广告
     */
    public void startCacheInsertAD() {
        // Only starts when no run is active and the queue is empty, so a call during a run does
        // nothing.
        if (!isCacheingInsert
                && insertCacheModels.size() <= 0) {
            if (AdContants.getInsertAdSourceCount() > 0) {
                isCacheingInsert = true;
                startRequestInsertResource();
            }
        }
    }
    /**
     * 不判断是否正在缓存,直接开始缓存插屏广告
     */
    public void forceStartCacheInsertAD() {
        // Unlike startCacheInsertAD it ignores isCacheingInsert, so it starts a request step even
        // while a run is active; only a non-empty queue stops it.
        if (insertCacheModels.size() > 0) {
            return;
        }
        if (AdContants.getInsertAdSourceCount() > 0) {
            isCacheingInsert = true;
            startRequestInsertResource();
        }
    }
    private void startRequestInsertResource() {
        if (otherHandler == null) {
            // The thread prepares its own Looper so each request step runs serially on it;
            // Looper.loop does not return, so the thread serves every later run.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    otherHandler = new Handler(Looper.myLooper()) {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            // A full queue ends the run; clearing the flag lets a later start
                            // begin again.
                            if (msg.what == REQ_INSERT
                                    && insertCacheModels.size() < AdContants.getInsertCacheCount()) {
                                AdModel adModel = getCurrentAdModel();
                                if (adModel != null) {
                                    adModel.currentLevel = AdContants.getInsertPos() + 1;
                                    requestInsertResource(adModel);
                                } else {
                                    LogUtil.langGe("insert 缓存任务失败");
                                    // No candidate left: the level is stepped back and both
                                    // cursors are set to 0, so the next run starts again from the
                                    // first line.
                                    AdContants.backLevelInsertPos();
                                    sdkPos = 0;
                                    daDiPos = 0;
                                    isCacheingInsert = false;
                                }
                            } else {
                                isCacheingInsert = false;
                            }
                        }
                    };
                    otherHandler.sendEmptyMessage(REQ_INSERT);
                    Looper.loop();
                }
            };
            thread.start();

        } else {
            otherHandler.sendEmptyMessage(REQ_INSERT);
        }
    }

    // 请求缓存插屏广告
    private void requestInsertResource(AdModel model) {
        // A failure keeps the cursors, which getCurrentAdModel already moved past this unit, so
        // the next message tries the following candidate.
        AdInteractionUtils.requestAdInsertCache(model, new LoadAdCallBack() {
            @Override
            public void loadADSuccess(AdCacheModel adCacheModel) {
                UIUtils.reportUmMsg("ard_ad_insert", "", true, model);
                adCacheModel.setCache(true);
                adCacheModel.setCurrentLevel(model.currentLevel);
                LogUtil.langGe("insert 广告加载成功 " + adCacheModel.toString());
                synchronized (insertCacheModels) {
                    insertCacheModels.add(adCacheModel);
                }
                // After a success the level and both cursors are reset, so the next slot is filled
                // starting again from the first line.
                AdContants.backLevelInsertPos();
                sdkPos = 0;
                daDiPos = 0;
                // Appends the loaded codeId with reason "0" as the last entry, which also sends
                // any text already gathered in loadInterAdFailCodeStr.
                ReportInterAdErrorCode("0", adCacheModel.getCodeId(), true);
                KSManager.getInstance().setCanRequestInster(true);
                otherHandler.sendEmptyMessage(REQ_INSERT);
            }

            @Override
            public void loadADFail(String errorMsg) {
                UIUtils.reportUmMsg("ard_ad_insert", errorMsg, false, model);
                LogUtil.langGe("insert 广告加载失败 " + model.toString());
                otherHandler.sendEmptyMessage(REQ_INSERT);
            }
        });
    }

    /**
     * 获取 当前 缓存请求层级 model
     */
    private AdModel getCurrentAdModel() {
        // 判断禁用
        if (AdContants.getNotCacheInterSdk() > 0 && AdContants.isOpenLog()) {
            // Counts how many of bits 1, 2 and 4 of getNotCacheInterSdk are set. This check
            // applies only while isOpenLog is true. When all three are set, no candidate is
            // returned.
            int disabledCount = 0;
            if (UIUtils.getBit(AdContants.getNotCacheInterSdk(), AdType.TT_SDK_TYPE)) {
                disabledCount++;
            }
            if (UIUtils.getBit(AdContants.getNotCacheInterSdk(), AdType.GDT_SDK_TYPE)) {
                disabledCount++;
            }
            if (UIUtils.getBit(AdContants.getNotCacheInterSdk(), AdType.KS_SDK_TYPE)) {
                disabledCount++;
            }
            // All three are set, so the walk ends before any cursor moves.
            if (disabledCount == 3) {
                LogUtil.langGe("Inter插屏 三家平台全部禁用");
                return null;
            }
        }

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
            // An empty line is skipped by recursion; sdkPos may then pass the end and trigger the
            // wrap above.
            sdkPos++;
            return getCurrentAdModel();
        }
        // 获取当前层显示广告的位置
        int pos = AdContants.getInsertPos();
        // 如果当前位置小于广告总数-1
        if (pos < currentInsertDatas.size() - 1) {
            sdkPos++;
            AdModel adModel = currentInsertDatas.get(pos);
            int notCacheInterSdk = AdContants.getNotCacheInterSdk();
            // sdkPos has already moved to the next line, so a unit whose sdkType bit is set, or
            // whose codeId is "0", is skipped by recursion.
            if (notCacheInterSdk > 0 && AdContants.isOpenLog()) {
                // 按照sdk请求
                if (UIUtils.getBit(notCacheInterSdk, adModel.sdkType)) {
                    // 禁用
                    return getCurrentAdModel();
                }
            }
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
            // daDiPos was advanced first, so skipping this fallback for a set sdkType bit or a
            // codeId of "0" tries the next line's fallback.
            AdModel adModel = currentInsertDatasDD.get(currentInsertDatasDD.size() - 1);
            int notCacheInterSdk = AdContants.getNotCacheInterSdk();
            if (notCacheInterSdk > 0 && AdContants.isOpenLog()) {
                // 按照sdk请求
                if (UIUtils.getBit(notCacheInterSdk, adModel.sdkType)) {
                    // 禁用
                    return getCurrentAdModel();
                }
            }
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
    public AdCacheModel getInsertCache() {
        // The head is read and then removed by removeZeroInsertCache while the list lock is still
        // held.
        synchronized (insertCacheModels) {
            if (!insertCacheModels.isEmpty()) {
                // 取首位,随后移除
                AdCacheModel adCacheModel = insertCacheModels.get(0);
                // removeZeroInsertCache removes this same head, so the returned model is no longer
                // in the cache.
                removeZeroInsertCache();
                return adCacheModel;
            }
        }
        // An empty queue loses nothing here, but removeZeroInsertCache still starts a new caching
        // run when none is active.
        removeZeroInsertCache();
        return null;
    }

    /**
     * Drops the head and, when that leaves the queue empty and no run is active, starts caching
     * again; startCacheInsertAD then repeats both checks itself.
     */
    private void removeZeroInsertCache() {
        // 取掉首位
        if (insertCacheModels != null && insertCacheModels.size() > 0) {
            InteractionCacheManager.insertCacheModels.remove(0);
        }
        LogUtil.langGe("当前剩余的静态广告的数量  " + insertCacheModels.size());
        if (InteractionCacheManager.insertCacheModels.isEmpty() && !isCacheingInsert) {
            // 重新请求缓存
            startCacheInsertAD();
        }
    }

    /**
     * 上报插屏缓存失败的广告源统计
     */
    public void ReportInterAdErrorCode(String failReason, String codeId, boolean isLast) {
        // Created on first use and set back to null after each report, so a report carries only
        // the entries added since the previous one.
        if (loadInterAdFailCodeStr == null) {
            loadInterAdFailCodeStr = new StringBuffer();
        }
        // codeId:失败原因,
        loadInterAdFailCodeStr.append(codeId).append(":").append(failReason).append(",");
        if (isLast) {
            // 最后一次,上报计算已经算到的错误广告源
            String errorCodeStr = loadInterAdFailCodeStr.deleteCharAt(loadInterAdFailCodeStr.length() - 1).toString();
            loadInterAdFailCodeStr = null;
            LogUtil.langGe("拉取插屏缓存失败的统计 " + errorCodeStr);
            // The gathered text is compressed with GzipSaltUtils before it is sent.
            String compressStr = GzipSaltUtils.compress(errorCodeStr);
            LoaderUser.getInstance().reportCacheErrorAd(compressStr, 4).subscribe(new ResponseObserver<BaseResponse>(new CompositeDisposable()) {
                @Override
                public void onSuccess(BaseResponse bean) {
                    LogUtil.langGe("拉取插屏缓存失败的统计上报成功" + errorCodeStr);
                }

                @Override
                public void onFailure(ApiException apiException) {
                    // A failed report is only tagged with a display message; the buffer was
                    // already cleared, so those entries are not sent again.
                    apiException.setDisplayMessage("InterCacheError");
                }
            });
        }
    }

}
