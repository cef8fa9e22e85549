/*
 * Keeps a queue of preloaded static ads that a background Looper thread fills one request at a
 * time. startCacheStaticAD starts a round at once, and each REQ_STATIC message gets a model from
 * getCurrentAdModel. That method walks the platforms level by level, skips platforms set in the
 * not-cache bit switch, and then cycles through each platform's last (fallback) entry.
 * AdStaticUtils loads the model, and both callbacks post REQ_STATIC again. getImageCache hands out
 * the queue head and restarts a round when the queue is empty and idle; the queue, handler and
 * positions are static and shared by the singleton.
 */
package com.torvoro.baselibrary.ad.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.torvoro.baselibrary.ad.AdStaticUtils;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.ks.KSManager;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.ad.model.SdkListModel;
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

public class StaticCacheManager {

    private static StaticCacheManager instance;
    private static final int REQ_STATIC = 101;
    /**
     * Ready static ads in load order; getImageCache serves index 0 first. The cache thread appends
     * under this list's lock.
     */
    private static LinkedList<AdCacheModel> imageCacheModels = new LinkedList<>();
    //广告缓存
    private static Handler otherHandler = null;
    //请求静态资源的平台位置与打底位置
    private static int sdkPos = 0, daDiPos = 0;
    // Fallback entries tried since the last success; a full turn over the platforms ends a round.
    private static int daDiTried = 0;

    /***********
     * static and feed
     ***********/
    private volatile boolean isCacheingImage = false;

    private StaticCacheManager() {
    }

    public static StaticCacheManager getInstance() {
        synchronized (StaticCacheManager.class) {
            if (null == instance) {
                instance = new StaticCacheManager();
            }
        }
        return instance;
    }


    //--------------------------------begin   图片 + bannder + feed----------------------------------------------

    /************************
     * 拉取图片和banner 资源
     ************************/
    public void startCacheStaticAD() {
        // Starts a round only when none is running and the queue is empty. Unlike the splash
        // cache, the request is posted at once, with no delay.
        // With no static entry on any platform the level walk would never end, so nothing starts.
        if (isCacheingImage || imageCacheModels.size() > 0 || !hasStaticDatas()) {
            return;
        }
        // Set before the request is posted, so calls made while the round runs return at the first
        // check.
        isCacheingImage = true;

        startRequestStaticResource();

    }


    /**
     * True when at least one platform has a non-empty staticDatas list; each list is read without
     * a null check.
     */
    private static boolean hasStaticDatas() {
        for (SdkListModel model : AdContants.getSdkListModels()) {
            if (!model.staticDatas.isEmpty()) return true;
        }
        return false;
    }

    private void startRequestStaticResource() {
        // The first call starts a thread that prepares a Looper and posts REQ_STATIC. Later calls
        // only post to that thread.
        if (otherHandler == null) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    otherHandler = new Handler(Looper.myLooper()) {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            switch (msg.what) {
                                case REQ_STATIC:
                                    // Each REQ_STATIC makes at most one request. Both callbacks
                                    // post REQ_STATIC again, so the loop runs until the queue holds
                                    // getImageCacheCount() entries or no model is left, and either
                                    // case clears isCacheingImage.
                                    if (imageCacheModels.size() < AdContants.getImageCacheCount()) {
                                        AdModel model = getCurrentAdModel();
                                        if (model != null) {
                                            // The level is stored one-based: image level index 0
                                            // is recorded as 1.
                                            model.currentLevel = AdContants.getImagePos() + 1;
                                            requestStaticResource(model);
                                        } else {
                                            LogUtil.langGe("image缓存任务失败");
                                            // Unlike the splash handler, a round that runs out of
                                            // models keeps the level and sdkPos, so the next round
                                            // continues from them.
                                            isCacheingImage = false;
                                        }
                                    } else {
                                        isCacheingImage = false;
                                    }
                                    break;
                            }
                        }
                    };
                    otherHandler.sendEmptyMessage(REQ_STATIC);
                    Looper.loop();
                }
            };
            thread.start();
        } else {
            otherHandler.sendEmptyMessage(REQ_STATIC);
        }
    }


    /**
     * 图片，banner ,信息流广告的缓存
     *
     * @param model
     */
    private void requestStaticResource(AdModel model) {
        AdStaticUtils.requestAdStaticCache(model, new LoadAdCallBack() {

            @Override
            public void loadADSuccess(AdCacheModel cacheModel) {
                cacheModel.setCache(true);
                cacheModel.setCurrentLevel(model.currentLevel);
                UIUtils.reportUmMsg("ard_ad_feed", "", true, model);

                LogUtil.langGe("静态广告加载成功 " + cacheModel.toString());

                // Adding under the list's lock matches getImageCache, which reads and removes
                // under the same lock.
                synchronized (imageCacheModels) {
                    imageCacheModels.add(cacheModel);
                }
                //缓存成功退回层级
                AdContants.backLevelImagePos();
                // After a success, the level walk restarts at the first platform and the fallback
                // count restarts. daDiPos is kept, so the next fallback pass continues from the
                // platform after the last one tried.
                sdkPos = 0;
                daDiTried = 0;

                //上报日志,错误码
                ReportStaticAdErrorCode("0", cacheModel.getCodeId(), true);

                KSManager.getInstance().setCanRequestFeed(true);

                //获取完成后继续缓存
                otherHandler.sendEmptyMessage(REQ_STATIC);
            }

            @Override
            public void loadADFail(String msg) {
                UIUtils.reportUmMsg("ard_ad_feed", msg, false, model);
                LogUtil.langGe("静态广告加载失败 " + model.toString());
                //获取完成后继续缓存
                otherHandler.sendEmptyMessage(REQ_STATIC);
            }


        });
    }


    /**
     * 获取当前静态资源应该请求的model
     *
     * @return
     */
    private AdModel getCurrentAdModel() {

        // The bit switch is honoured only while isOpenLog() is true. When the TT, GDT and KS bits
        // are all set, no request is made and the round ends.
        if (AdContants.getNotCacheStaticSdk() > 0 && AdContants.isOpenLog()) {
            int disabledCount = 0;
            if (UIUtils.getBit(AdContants.getNotCacheStaticSdk(), AdType.TT_SDK_TYPE)) {
                disabledCount++;
            }
            if (UIUtils.getBit(AdContants.getNotCacheStaticSdk(), AdType.GDT_SDK_TYPE)) {
                disabledCount++;
            }
            if (UIUtils.getBit(AdContants.getNotCacheStaticSdk(), AdType.KS_SDK_TYPE)) {
                disabledCount++;
            }
            if (disabledCount == 3) {
                //三家平台全部禁用
                LogUtil.langGe("static 三家平台全部禁用");
                return null;
            }
        }


        int sdkCount = AdContants.getSdkListModels().size();
        // A finished pass over all platforms wraps sdkPos to 0 and calls setImagePos, whose return
        // value is logged as the new level.
        if (sdkPos >= sdkCount) {
            sdkPos = 0;
            int level = AdContants.setImagePos();
            LogUtil.langGe("static 该层已经结束，进入第 " + level + "层");
        }
        List<AdModel> currentStatic = AdContants.getSdkListModels().get(sdkPos).staticDatas;
        LogUtil.langGe("static 当前一共有 " + currentStatic.size() + " 层");
        // Platforms without static entries are passed over; startCacheStaticAD checks that at
        // least one platform has entries.
        if (currentStatic.isEmpty()) {
            //当前平台 无 static 广告,去下一个平台请求
            sdkPos++;
            return getCurrentAdModel();
        }
        int currentLevel = AdContants.getImagePos();
        // The level is compared with each platform's own list size, so a platform with fewer
        // entries enters the fallback branch at a lower level.
        if (currentLevel < currentStatic.size() - 1) {
            //说明还没有请求到打底
            sdkPos++;
            AdModel model = currentStatic.get(currentLevel);
            int sdkSwitch = AdContants.getNotCacheStaticSdk();
            if (sdkSwitch > 0 && AdContants.isOpenLog() && UIUtils.getBit(sdkSwitch, model.sdkType)) {
                //跳过该平台
                LogUtil.langGe("static 跳过该平台" + model.sdkType);
                // sdkPos was already advanced, so a platform whose sdkType bit is set is skipped
                // at this level and the recursion moves to the next platform.
                return getCurrentAdModel();
            }
            //codeId 为 0 时请求下一个model
			if (model.data != null && "0".equals(model.data.codeId)) {
                LogUtil.langGe("static 该广告源codeId = 0");
                return getCurrentAdModel();
            }
            LogUtil.langGe("static 当前请求的model " + model.toString() + "   层级是 " + currentLevel + "层");
            return model;
        } else if (currentLevel == currentStatic.size() - 1) {
            //已经到了最后一层 进入取打底model
            LogUtil.langGe("static 进入了打底广告 ");
            List<AdModel> dadiList;
            // The fallback position wraps to 0, so at the last level this method cycles through
            // the platforms' fallback entries. With two platforms daDiPos runs 0, 1, 0, 1 and so
            // on. Once every platform's fallback was tried since the last success, null ends the
            // round.
            if (daDiTried >= sdkCount) {
                daDiTried = 0;
                return null;
            }
            // daDiTried is raised before the entry is checked, so skipped, zero-code and empty
            // fallbacks count too, which limits this branch to sdkCount attempts per round.
            // Example with two platforms and no usable fallback: attempts 1 and 2 recurse, and the
            // third call sees daDiTried 2 and returns null.
            daDiTried++;
            if (daDiPos >= sdkCount) {
                daDiPos = 0;
            }
            dadiList = AdContants.getSdkListModels().get(daDiPos).staticDatas;
            daDiPos++;
            if (!dadiList.isEmpty()) {
                // The fallback is the last entry of the platform's list, chosen by daDiPos
                // regardless of sdkPos.
                AdModel model = dadiList.get(dadiList.size() - 1);
                int sdkSwitch = AdContants.getNotCacheStaticSdk();
                if (sdkSwitch > 0 && AdContants.isOpenLog() && UIUtils.getBit(sdkSwitch, model.sdkType)) {
                    //跳过该平台
                    LogUtil.langGe("static 跳过该平台" + model.sdkType);
                    return getCurrentAdModel();
                }
                //codeId 为 0 时请求下一个model
				if (model.data != null && "0".equals(model.data.codeId)) {
                    LogUtil.langGe("static 该打底广告源codeId = 0");
                    return getCurrentAdModel();
                }
                LogUtil.langGe("static 当前请求的model " + model.toString() + "   层级是 " + currentLevel + "层");
                return model;
            } else {
                LogUtil.langGe("static 打底广告是空");
                return getCurrentAdModel();
            }

        } else {
            //已经超过最后一层,不再请求
            LogUtil.langGe("static 已经请求到最底层了,且请求失败");
            // Reached when the level is past this platform's last index; the round ends without
            // trying the other platforms.
            return null;
        }
    }

    /**
     * 移除第一个缓存,缓存为空且没有正在缓存时重新开始缓存
     */
    private void removeZeroStaticCache() {
        //移除第一个缓存,并去请求下次的缓存
        if (imageCacheModels != null && imageCacheModels.size() > 0)
            imageCacheModels.remove(0);

        LogUtil.langGe("当前剩余的静态广告的数量  " + imageCacheModels.size());
        // Runs both under the lock from getImageCache and, on a miss, without it; an empty, idle
        // queue starts a new round.
        if (imageCacheModels.size() == 0 && !isCacheingImage) {
            //如果移除后剩0， 且并没有正在缓存，继续下次预缓存
            startCacheStaticAD();
        }


    }

    /**
     * Returns the oldest ready ad and removes it. On an empty queue it returns null but still
     * calls removeZeroStaticCache, so a miss starts a new round when none is running.
     */
    public AdCacheModel getImageCache() {

        synchronized (imageCacheModels) {
            if (imageCacheModels != null && !imageCacheModels.isEmpty()) {
                //获取最优的广告
                AdCacheModel result = imageCacheModels.get(0);
                removeZeroStaticCache();
                return result;
            }
        }
        removeZeroStaticCache();
        return null;

    }


    /*********
     * 静态广告 拉取 error 统计的  错误码
     ***************/
    private static StringBuffer loadStaticAdFailCodeStr = null;

    /**
     * Uses the same format as the splash report: codeId:errorCode pairs joined by commas, flushed
     * on success with the trailing comma removed, gzipped and sent with type 3. Pairs from calls
     * with isSuccess false wait in the buffer until the next success.
     */
    public void ReportStaticAdErrorCode(String errorCode, String codeId, boolean isSuccess) {
        if (loadStaticAdFailCodeStr == null) {
            loadStaticAdFailCodeStr = new StringBuffer();
        }
        loadStaticAdFailCodeStr.append(codeId).append(":").append(errorCode).append(",");
        if (isSuccess) {
            final String str = loadStaticAdFailCodeStr.deleteCharAt(loadStaticAdFailCodeStr.length() - 1).toString();
            loadStaticAdFailCodeStr = null;
            LogUtil.langGe("拉取Static缓存失败的统计 " + str);
            String gzip = GzipSaltUtils.compress(str);
            // A failed upload only sets a display message; the text has already been cleared from
            // the buffer.
            LoaderUser.getInstance().reportCacheErrorAd(gzip, 3).subscribe(new ResponseObserver<BaseResponse>(new CompositeDisposable()) {
                @Override
                public void onSuccess(BaseResponse bean) {
                    LogUtil.langGe("拉取Static缓存失败的统计上报成功" + str);
                }

                @Override
                public void onFailure(ApiException apiException) {
                    apiException.setDisplayMessage("StaticCacheError");
                }
            });
        }

    }

}
