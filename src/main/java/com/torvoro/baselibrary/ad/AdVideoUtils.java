/*
 * Serves rewarded video ads from the shared cache and loads one live when the cache cannot serve.
 * getVideoAd takes the oldest cached ad from AdCacheManagerPlus and checks it by its platform's
 * rules. If the ad fails those checks it either retries with the next entry or, for a stale entry
 * of any other type, loads one through requestAdVideo. requestAdVideo picks the bottom entry of
 * the first usable platform list. requestAdVideoCache is the dispatcher the cache manager uses to
 * load one given AdModel through TTManager, GDTManager or KSManager, with results reported through
 * the LoadAdCallBack.
 */
package com.torvoro.baselibrary.ad;

import android.os.SystemClock;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.torvoro.baselibrary.ad.cache.AdCacheManagerPlus;
import com.torvoro.baselibrary.ad.gdt.GDTManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.ks.KSManager;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.ad.model.SdkListModel;
import com.torvoro.baselibrary.ad.tt.TTManager;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.UIUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.util.VideoAdValidity;

import java.util.List;

public class AdVideoUtils {


    /**
     * Each retry is a fresh getVideoCache call, which has already removed the rejected head, so
     * the recursion walks down the queue and ends with loadADFail once it is empty.
     */
    static void getVideoAd(LoadAdCallBack loadAdCallBack) {

        AdCacheModel videoCache = AdCacheManagerPlus.getInstance().getVideoCache();
        //先判断是否有缓存
        if (videoCache != null) {
            if (videoCache.getAdType() == AdType.GDT_REWARD) {
                RewardVideoAD ad = (RewardVideoAD) videoCache.getAd();
                if (!ad.hasShown() && ad.checkValidity() == VideoAdValidity.VALID) {
                    // Accepts the ad only while elapsedRealtime is more than 1000 ms before the
                    // SDK's expire timestamp; for example, an expiry of 50000 accepts times up to
                    // 48999.
                    if (SystemClock.elapsedRealtime() < ad.getExpireTimestamp() - 1000) {
                        loadAdCallBack.loadADSuccess(videoCache);
                    } else {
                        LogUtil.langGe("gdt 激励视频广告已过期，请再次请求广告后进行广告展示！");
                        getVideoAd(loadAdCallBack);
                    }
                } else {
                    LogUtil.langGe("此条广告已经展示过，请再次请求广告后进行广告展示！");
                    getVideoAd(loadAdCallBack);
                }
            } else if (videoCache.getAdType() == AdType.KS_REWARD) {
                KsRewardVideoAd ksRewardVideoAd = (KsRewardVideoAd) videoCache.getAd();
                // A KS entry counts as usable only when the SDK object exists and isAdEnable
                // reports true; there is no time check for it.
                if (ksRewardVideoAd != null && ksRewardVideoAd.isAdEnable()) {
                    loadAdCallBack.loadADSuccess(videoCache);
                } else {
                    LogUtil.langGe("ks 激励视频广告已过期，请再次请求广告后进行广告展示！");
                    getVideoAd(loadAdCallBack);
                }
            } else {
                LogUtil.langGe("当前缓存时间  " + (System.currentTimeMillis() - videoCache.getCacheTime()));
                // Every other type, TT included, is judged by cache age: up to 60*60*1000 =
                // 3,600,000 ms since getCacheTime. Older entries are not retried from the queue
                // but replaced by a live load.
                if (System.currentTimeMillis() - videoCache.getCacheTime() < (60 * 60 * 1000)) {
                    loadAdCallBack.loadADSuccess(videoCache);
                } else {
                    requestAdVideo(loadAdCallBack);
                }
            }


        } else {
            // An empty queue fails at once and no live load is tried here; getVideoCache has
            // already asked the cache manager to refill if it was idle.
            loadAdCallBack.loadADFail("没有缓存的广告");
            LogUtil.langGe("请求打底 视频 广告");
        }

    }

    /**
     * Picks one list in the fixed order TT, then GDT, then KS, moving on only while the held list
     * is null or empty, and loads that list's last entry, the bottom-level ad.
     */
    private static void requestAdVideo(LoadAdCallBack loadAdCallBack) {
        int notCache = AdContants.getNotCacheSdk();

        List<AdModel> videoData = null;
        for (SdkListModel s : AdContants.getSdkListModels()) {
            if (s.sdkType == AdType.TT_SDK_TYPE) {
                videoData = s.videoDatas;
                break;
            }
        }

        if (videoData != null){
            // When the notCache mask is positive, logging is open and UIUtils.getBit reports the
            // platform's bit, the list is cleared in place. It is the same list object the
            // SdkListModel holds, so its entries are gone for every later reader as well, and the
            // fallback below moves on to the next platform.
            if (notCache > 0 && AdContants.isOpenLog() && UIUtils.getBit(notCache, AdType.TT_SDK_TYPE)){
                videoData.clear();
            }
        }

        if (videoData == null || videoData.isEmpty()) {
            for (SdkListModel s : AdContants.getSdkListModels()) {
                if (s.sdkType == AdType.GDT_SDK_TYPE) {
                    videoData = s.videoDatas;
                    break;
                }
            }
        }

        if (videoData != null){
            if (notCache > 0 && AdContants.isOpenLog() && UIUtils.getBit(notCache, AdType.GDT_SDK_TYPE)){
                videoData.clear();
            }
        }

        if (videoData == null || videoData.isEmpty()) {
            for (SdkListModel s : AdContants.getSdkListModels()) {
                if (s.sdkType == AdType.KS_SDK_TYPE) {
                    videoData = s.videoDatas;
                    break;
                }
            }
        }

        if (videoData != null){
            if (notCache > 0 && AdContants.isOpenLog() && UIUtils.getBit(notCache, AdType.KS_SDK_TYPE)){
                videoData.clear();
            }
        }

        if (videoData != null && videoData.size() > 0) {
            // The last entry is loaded and currentLevel is set to the list size; for example, a
            // list of 4 loads index 3 with currentLevel 4.
            AdModel adModel = videoData.get(videoData.size() - 1);
            if (adModel != null && adModel.data != null) {
                adModel.currentLevel = videoData.size();
                // Each platform accepts only its own reward type. Any other combination, a null
                // entry or null data reports a configuration error through loadADFail.
                if (adModel.sdkType == AdType.TT_SDK_TYPE) {
                    if (adModel.data.adType == AdType.TT_REWARD) {
                        TTManager.getInstance().loadRewardVideoAdLang(adModel, loadAdCallBack);
                    } else {
                        loadAdCallBack.loadADFail("广告配置数据错误");
                    }
                } else if (adModel.sdkType == AdType.GDT_SDK_TYPE) {
                    if (adModel.data.adType == AdType.GDT_REWARD) {
                        GDTManager.getInstance().loadRewardVideoAdLang(adModel, loadAdCallBack);
                    } else {
                        loadAdCallBack.loadADFail("广告配置数据错误");
                    }
                } else if (adModel.sdkType == AdType.KS_SDK_TYPE && adModel.data.adType == AdType.KS_REWARD) {
                    KSManager.getInstance().loadRewardVideoAdLang(adModel, loadAdCallBack);
                } else {
                    loadAdCallBack.loadADFail("广告配置数据错误");
                }
            } else {
                loadAdCallBack.loadADFail("广告配置数据错误");

            }
        } else {
            loadAdCallBack.loadADFail("广告配置数据错误");
        }
    }


    /**
     * Returns without calling the callback when model, callback or data is null, or when sdkType
     * and adType are not a matching reward pair. Only a matched pair reaches a manager, which then
     * reports through the callback.
     */
    public static void requestAdVideoCache(AdModel model, LoadAdCallBack loadAdCallBack) {
        if (model == null || loadAdCallBack == null || model.data == null) {
            return;
        }
        if (model.sdkType == AdType.TT_SDK_TYPE) {
            if (model.data.adType == AdType.TT_REWARD) {
                TTManager.getInstance().loadRewardVideoAdLang(model, loadAdCallBack);
            }
        } else if (model.sdkType == AdType.GDT_SDK_TYPE) {
            if (model.data.adType == AdType.GDT_REWARD) {
                GDTManager.getInstance().loadRewardVideoAdLang(model, loadAdCallBack);
            }
        } else if (model.sdkType == AdType.KS_SDK_TYPE) {
            if (model.data.adType == AdType.KS_REWARD) {
                KSManager.getInstance().loadRewardVideoAdLang(model, loadAdCallBack);
            }
        }
    }


}
