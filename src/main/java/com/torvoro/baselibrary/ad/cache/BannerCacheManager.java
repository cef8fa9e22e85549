/*
 * Keeps a queue of preloaded banner ads filled on a dedicated looper thread. startCacheBannerAD
 * starts a fill only when the queue is empty and no fill is running. Each REQ_BANNER message picks
 * the next ad model by walking the SDK lists level by level, and every load result posts another
 * REQ_BANNER, so the fill repeats until the queue reaches its target count or no model is left.
 * getBannerCache hands out the head and restarts the fill once the queue empties, and destory
 * releases cached ad views and stops the thread.
 */
package com.torvoro.baselibrary.ad.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.torvoro.baselibrary.ad.AdBannerUtils;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.gdt.GDTBannerAdPack;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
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
import com.qq.e.ads.banner2.UnifiedBannerView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.LinkedList;
import java.util.List;

public class BannerCacheManager {
    private static BannerCacheManager instance;
    /**
     * Ads are served in load order: the fill appends at the tail and getBannerCache takes index 0.
     */
    private static LinkedList<AdCacheModel> bannerCache = new LinkedList<>();
    /**
     * Bound to the worker thread's Looper; null until the first fill starts the thread and null
     * again after destory.
     */
    private static Handler otherHandler = null;

    private static final int REQ_BANNER = 105;
    /**
     * Cursors into getSdkListModels(). sdkPos walks the SDKs at the current level and daDiPos
     * walks them for fallback ads. Both persist across requests and are reset to 0 after a
     * successful load or when a fill runs out of models.
     */
    private static int sdkPos = 0;
    private static int daDiPos = 0;
    /**
     * Written on the worker thread and read by callers on other threads, hence volatile.
     */
    private volatile boolean isCacheing = false;

    /**
     * Collects codeId:errorCode entries until the next successful load sends them.
     */
    private static StringBuffer loadBannerAdFailCodeStr;

    private BannerCacheManager() {

    }

    public static BannerCacheManager getInstance() {
        synchronized (BannerCacheManager.class) {
            if (instance == null) instance = new BannerCacheManager();
        }
        return instance;
    }


    public void startCacheBannerAD() {

        // A fill starts only from an empty queue, so a partly drained queue is not topped up here.
        if (isCacheing || bannerCache.size() > 0) return;

        if (AdContants.getBannerAdSourceCount() > 0) {
            isCacheing = true;
            startRequestBannerResource();
        }
    }


    private void startRequestBannerResource() {

        // The first fill starts a thread that prepares its own Looper, creates the handler on it
        // and posts the first REQ_BANNER itself; later fills reuse that handler.
        if (otherHandler == null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();

                    otherHandler = new Handler(Looper.myLooper()) {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            if (msg.what == REQ_BANNER) {
                                // Reaching the configured count ends the fill and clears the flag,
                                // so a later startCacheBannerAD can run.
                                if (bannerCache.size() < AdContants.getBannerCacheCount()) {
                                    AdModel model = getCurrentAdModel();
                                    if (model != null) {
                                        // The stored level is one-based, so banner position 0 is
                                        // recorded as level 1.
                                        model.currentLevel = AdContants.getBannerPos() + 1;
                                        requestBannerResource(model);
                                    } else {
                                        // No model is left: backLevelBannerPos is called, both
                                        // cursors reset and the fill ends.
                                        LogUtil.langGe("Banner缓存任务失败");
                                        AdContants.backLevelBannerPos();
                                        sdkPos = 0;
                                        daDiPos = 0;
                                        isCacheing = false;
                                    }

                                } else {
                                    isCacheing = false;
                                }
                            } else {
                                isCacheing = false;
                            }


                        }
                    };
                    otherHandler.sendEmptyMessage(REQ_BANNER);
                    Looper.loop();
                }
            });

            thread.start();
        } else {

            otherHandler.sendEmptyMessage(REQ_BANNER);
        }
    }


    private void requestBannerResource(final AdModel model) {
        AdBannerUtils.requestAdBannerCache(model, new LoadAdCallBack() {
            @Override
            public void loadADSuccess(AdCacheModel cacheModel) {
                cacheModel.setCache(true);
                cacheModel.setCurrentLevel(model.currentLevel);
                LogUtil.langGe("banner 广告加载成功 " + cacheModel.toString());
                // A success flushes the pending code report, with error code 0 for this ad.
                ReportBannerAdErrorCode("0", cacheModel.getCodeId(), true);
                UIUtils.reportUmMsg("ard_ad_banner", "", true, model);
                bannerCache.add(cacheModel);
                // After a success, the next slot is sought again from the first SDK, and the
                // REQ_BANNER that follows continues the fill.
                AdContants.backLevelBannerPos();
                sdkPos = 0;
                daDiPos = 0;
                if (otherHandler != null) otherHandler.sendEmptyMessage(REQ_BANNER);

            }

            @Override
            public void loadADFail(String msg) {
                LogUtil.langGe("banner 广告加载失败 " + model.toString() + "  " + msg);
                UIUtils.reportUmMsg("ard_ad_banner", msg, false, model);
                // sdkPos was already advanced when this model was chosen, so the retry moves on to
                // the next SDK or level. After destory there is no fill to continue.
                if (otherHandler != null) otherHandler.sendEmptyMessage(REQ_BANNER);
            }
        });
    }


    /**
     * Picks the next model from the SDK lists at the current banner level, recursing past empty
     * lists and models whose codeId is "0". For example, at level 0 with two SDK lists of sizes 3
     * and 2, the first call returns model 0 of the first list (sdkPos becomes 1). The second
     * returns model 0 of the second list (sdkPos becomes 2). The third finds sdkPos at the count,
     * calls setBannerPos and restarts at the first SDK.
     */
    private AdModel getCurrentAdModel() {

        int sdkCount = AdContants.getSdkListModels().size();
        if (sdkPos >= sdkCount) {
            sdkPos = 0;
            AdContants.setBannerPos();

        }

        List<AdModel> currentBanner = AdContants.getSdkListModels().get(sdkPos).bannerDatas;


        if (currentBanner.isEmpty()) {
            sdkPos++;
            return getCurrentAdModel();
        }

        int currentLevel = AdContants.getBannerPos();
        // sdkPos advances before the codeId check, so a skipped model is not picked again.
        if (currentLevel < currentBanner.size() - 1) {
            sdkPos++;
            AdModel model = currentBanner.get(currentLevel);
            if (model.data != null && "0".equals(model.data.codeId))
                return getCurrentAdModel();
            LogUtil.langGe("banner 当前请求的model " + model.toString() + "   层级是 " + currentLevel + "层");
            return model;
        } else if (currentLevel == currentBanner.size() - 1) {

            // Last level: try the fallback (last) ad of each SDK in turn
            if (daDiPos >= sdkCount) {

                // Every SDK's fallback has been tried, so null ends the fill.
                UIUtils.reportBugly("李明 Banner 打底广告请求失败");

                return null;
            }

            // Fallbacks are indexed by daDiPos, not sdkPos. daDiPos advances before any skip, so
            // each SDK's last model is tried at most once per fill.
            List<AdModel> dadiList = AdContants.getSdkListModels().get(daDiPos).bannerDatas;
            daDiPos++;
            if (dadiList.isEmpty()) {

                return getCurrentAdModel();
            }

            AdModel model = dadiList.get(dadiList.size() - 1);
            if (model.data != null && "0".equals(model.data.codeId))
                return getCurrentAdModel();
            LogUtil.langGe("banner 打底 当前请求的model " + model.toString() + "   层级是 " + currentLevel + "层");
            return model;
        }
        // A level past this SDK's last index also yields null and ends the fill.
        return null;
    }


    /**
     * Emptying the queue while no fill runs starts a new fill.
     */
    private void removeZeroBannerCache() {
        bannerCache.remove(0);
        if (bannerCache.size() == 0 && !isCacheing) startCacheBannerAD();
    }


    /**
     * Removes and returns the oldest ad under the queue's lock, or null when nothing is cached.
     */
    public AdCacheModel getBannerCache() {
        synchronized (bannerCache) {
            if (bannerCache == null || bannerCache.isEmpty()) return null;
            AdCacheModel model = bannerCache.get(0);
            removeZeroBannerCache();
            return model;
        }

    }

    public void destory() {

        LogUtil.langGe("BannerCacheManager  destory ");

        if (!bannerCache.isEmpty()) {
            // Only TT_BANNER express ads and the UnifiedBannerView of a GDTBannerAdPack are
            // destroyed; null or empty entries are skipped.
            for (AdCacheModel baseAdModel : bannerCache) {
                if (baseAdModel == null || baseAdModel.isNull()) continue;
                if (baseAdModel.getAdType() == AdType.TT_BANNER) {
                    List<TTNativeExpressAd> data = baseAdModel.getAdLists();
                    for (TTNativeExpressAd expressAd : data) {
                        if (expressAd != null) expressAd.destroy();
                    }
                } else if (baseAdModel.getAdType() == AdType.GDT_BANNER && baseAdModel instanceof GDTBannerAdPack) {
                    UnifiedBannerView bannerView = (UnifiedBannerView) baseAdModel.getAd();
                    if (bannerView != null) {
                        bannerView.destroy();
                    }
                }
            }

            bannerCache.clear();
        }

        if (otherHandler != null) {
            // Drops pending REQ_BANNER messages and ends the worker thread. With the handler null,
            // the next fill creates a new worker thread.
            otherHandler.removeCallbacksAndMessages(null);
            otherHandler.getLooper().quit();
            otherHandler = null;
        }

        // Clearing the flag lets the next startCacheBannerAD begin a fresh fill on a new thread.
        if (isCacheing) isCacheing = false;

    }


    /**
     * Appends "codeId:errorCode," and on success sends the whole buffer as one report. For
     * example, a success for codeId 42 with no earlier entries appends "42:0,", drops the trailing
     * comma, reports "42:0" and resets the buffer.
     */
    public void ReportBannerAdErrorCode(String errorCode, String codeId, boolean isSuccess) {

        if (loadBannerAdFailCodeStr == null)
            loadBannerAdFailCodeStr = new StringBuffer();
        loadBannerAdFailCodeStr.append(codeId).append(":").append(errorCode).append(",");
        if (isSuccess) {
            final String str = loadBannerAdFailCodeStr.deleteCharAt(loadBannerAdFailCodeStr.length() - 1).toString();
            loadBannerAdFailCodeStr = null;
            LogUtil.langGe("拉取Banner缓存失败的统计 " + str);
            // The text is compressed and reported with type 5; a failed upload only sets the
            // exception's display message.
            String gzip = GzipSaltUtils.compress(str);
            LoaderUser.getInstance().reportCacheErrorAd(gzip, 5)
                    .subscribe(new ResponseObserver<BaseResponse>(new CompositeDisposable()) {
                        @Override
                        public void onSuccess(BaseResponse bean) {
                            LogUtil.langGe("拉取Banner缓存失败的统计上报成功" + str);
                        }

                        @Override
                        public void onFailure(ApiException apiException) {
                            apiException.setDisplayMessage("BannerCacheError");
                        }
                    });

        }
    }

}
