/*
 * Loads single ads from the KsAdSDK for the reward video, splash, feed, interstitial, native
 * (customer) and draw types, each through a method that gates the request, builds a KsScene from
 * the ad model's codeId, calls the SDK load manager and hands the result to a LoadAdCallBack.
 * Before loading, a method checks its type's on/off switch and then a per-codeId show-count cap
 * read from AdSDK.ksAdList. The draw method skips both gates. On success the ad or ads are wrapped
 * in an AdCacheModel tagged with an AdType and the codeId. SDK errors reach the callback as
 * "code#message", and most types also report them to their cache manager.
 */
package com.torvoro.baselibrary.ad.ks;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.cache.AdCacheManagerPlus;
import com.torvoro.baselibrary.ad.cache.InteractionCacheManager;
import com.torvoro.baselibrary.ad.cache.SplashCacheManager;
import com.torvoro.baselibrary.ad.cache.StaticCacheManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.sqlite.KsAdShowMsgBean;

import java.util.List;

/**
 * 快手 广告加载管理类
 */
public class KSManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static KSManager instance;
    /**
     * Can be null if fetched before the SDK was ready, so each load method fetches it again when
     * it is null.
     */
    private KsLoadManager ksLoadManager;
    /**
     * The switches for the five gated types all start true. While one is false, its load method
     * fails at once with a message and never contacts the SDK.
     */
    private boolean canRequestVideo = true;
    private boolean canRequestFeed = true;
    private boolean canRequestSplash = true;
    private boolean canRequestInster = true;
    private boolean canRequestCustomer = true;

    /**
     * The setters are synchronized on the instance, but the load methods read the flags without
     * that lock.
     */
    public synchronized void setCanRequestVideo(boolean canRequestVideo) {
        this.canRequestVideo = canRequestVideo;
    }

    public synchronized void setCanRequestFeed(boolean canRequestFeed) {
        this.canRequestFeed = canRequestFeed;
    }

    public synchronized void setCanRequestSplash(boolean canRequestSplash) {
        this.canRequestSplash = canRequestSplash;
    }

    public synchronized void setCanRequestInster(boolean canRequestInster) {
        this.canRequestInster = canRequestInster;
    }

    public synchronized void setCanRequestCustomer(boolean canRequestCustomer) {
        this.canRequestCustomer = canRequestCustomer;
    }

    /**
     * 获取管理器的单例模式
     *
     * @return KSManager
     */
    public static KSManager getInstance() {
        // The lock is taken on every call, so at most one instance is ever built even under
        // concurrent first calls.
        synchronized (KSManager.class) {
            if (instance == null) {
                instance = new KSManager();
            }
        }
        return instance;
    }

    private KSManager() {
        ksLoadManager = KsAdSDK.getLoadManager();
    }

    /**
     * Feed需要预设参数
     *
     * @return 获取初始化广告的必要参数
     */
    private KsScene getFeedKsScene(String posId) {

        // A codeId that is not a decimal long throws NumberFormatException here, before any
        // callback runs.
        long mPosId = Long.valueOf(posId);
        // 宽度需要减去 60dp（一侧30dp）
        int width = UIUtils.getScreenWidth() - UIUtils.dip2px(60.0F);
        return new KsScene.Builder(mPosId)
                .adNum(1) // 请求广告数量
               .width(width)// 单位为px
               .build();
    }

    private KsScene getOtherKsScene(String posId) {
        long mPosId = Long.valueOf(posId);
        return new KsScene.Builder(mPosId)
                .adNum(1) // 请求广告数量
                .build();
    }

    /**
     * 激励视频需要预设参数
     *
     * @return 获取初始化广告的必要参数
     */
    private KsScene getRewardKsScene(String posId) {

        long mPosId = Long.valueOf(posId);
        return new KsScene.Builder(mPosId)
                .screenOrientation(1)// 设置视频播放方向
                .adNum(1) // 请求广告数量
                .build();
    }


    /**
     * splash需要预设参数
     *
     * @return 获取初始化广告的必要参数
     */
    private KsScene getSplashKsScene(String posId) {

        long mPosId = Long.valueOf(posId);
        return new KsScene.Builder(mPosId)
                .adNum(1) // 请求广告数量
                .needShowMiniWindow(true)
                .build();
    }

    /**
     * 缓存 激励视频
     */
    public void loadRewardVideoAdLang(final AdModel adModel, final LoadAdCallBack callBack) {

        // The first gate is the runtime switch for reward video.
        if (!canRequestVideo) {
            callBack.loadADFail("video 暂时不可以缓存");
            return;
        }
        // Key 2 holds the video show records. The cap only applies when records for this type
        // exist, the configured level exceeds the current video position, and this codeId has a
        // record.
        if (AdSDK.ksAdList.containsKey(2)
                && AdContants.videoLevel > AdContants.getVideoPos()
                && AdSDK.ksAdList.get(2).containsKey(adModel.data.codeId)) {
            KsAdShowMsgBean msgBean = AdSDK.ksAdList.get(2).get(adModel.data.codeId);
            // For example, with videoShowCount 3, a codeId already shown 3 times fails here, while
            // one shown 2 times goes on to load.
            if (msgBean.showCount >= AdContants.videoShowCount) {
                callBack.loadADFail("video 请求已经超过配置");
                return;
            }
        }

        if (null == ksLoadManager) {
            ksLoadManager = KsAdSDK.getLoadManager();
        }
        ksLoadManager.loadRewardVideoAd(getRewardKsScene(adModel.data.codeId), new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                AdCacheManagerPlus.getInstance().ReportVideoAdErrorCode("" + i, adModel.data.codeId, false);
                if (null != callBack) {
                    // For example, code 1 with message "x" reaches the callback as "1#x".
                    callBack.loadADFail(i + "#" + s);
                }
            }

            @Override
            public void onRequestResult(int i) {
                // Only logs the fill count and does not notify the callback.
                LogUtil.langGe("KS reward video \u2f34告请求填充 " + i);
            }

            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {

                LogUtil.langGe("KS reward video 请求完毕，\u2f34告加载成功回调 ");
                // A null or empty list produces neither a success nor a failure callback.
                if (null != list && list.size() > 0 && null != callBack) {
                    // The scene asked for one ad, so only the first entry is wrapped.
                    KsRewardVideoAd mRewardVideoAd = list.get(0);// 取第一条广告
                    AdCacheModel<KsRewardVideoAd> cacheModel = new AdCacheModel<>(mRewardVideoAd);
                    cacheModel.setCodeId(adModel.data.codeId);
                    cacheModel.setAdType(AdType.KS_REWARD);
                    callBack.loadADSuccess(cacheModel);
                }

            }
        });

    }

    /**
     * 缓存 开屏广告
     */
    public void loadSplashScreenAdLang(final AdModel adModel, final LoadAdCallBack callBack) {

        if (!canRequestSplash) {
            callBack.loadADFail("splash 暂时不可以缓存");
            return;
        }
        // Key 1 holds splash show records, capped by splashShowCount.
        if (AdSDK.ksAdList.containsKey(1)
                && AdContants.splashLevel > AdContants.getSplashPos()
                && AdSDK.ksAdList.get(1).containsKey(adModel.data.codeId)) {
            KsAdShowMsgBean msgBean = AdSDK.ksAdList.get(1).get(adModel.data.codeId);
            if (msgBean.showCount >= AdContants.splashShowCount) {
                callBack.loadADFail("splash 请求已经超过配置");
                return;
            }
        }

        if (null == ksLoadManager) {
            ksLoadManager = KsAdSDK.getLoadManager();
        }
        ksLoadManager.loadSplashScreenAd(getSplashKsScene(adModel.data.codeId), new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int i, String s) {
                LogUtil.langGe("KS Splash Screen error " + i);
                // The splash error is reported to the splash cache manager, not the video one.
                SplashCacheManager.getInstance().ReportSplashAdErrorCode("" + i, adModel.data.codeId, false);
                if (null != callBack) {
                    callBack.loadADFail(i + "#" + s);
                }
            }

            @Override
            public void onRequestResult(int i) {
                LogUtil.langGe("KS Splash Screen \u2f34告请求填充 " + i);
            }

            @Override
            public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ksSplashScreenAd) {
                LogUtil.langGe("KS Splash Screen success ");
                if (null != callBack) {
                    // The loaded ad is wrapped as given, without a null check.
                    AdCacheModel<KsSplashScreenAd> cacheModel = new AdCacheModel<>(ksSplashScreenAd);
                    cacheModel.setAdType(AdType.KS_SPLASH);
                    cacheModel.setCodeId(adModel.data.codeId);
                    callBack.loadADSuccess(cacheModel);
                }
            }
        });
    }
    /**
     * 缓存 信息流
     */
    public void loadFeedAdLang(final AdModel adModel, final LoadAdCallBack callBack) {

        if (!canRequestFeed) {
            callBack.loadADFail("feed 暂时不可以缓存");
            return;
        }
        // Key 3 holds feed show records and is compared against the image position rather than a
        // feed-named one.
        if (AdSDK.ksAdList.containsKey(3)
                && AdContants.feedLevel > AdContants.getImagePos()
                && AdSDK.ksAdList.get(3).containsKey(adModel.data.codeId)) {
            KsAdShowMsgBean msgBean = AdSDK.ksAdList.get(3).get(adModel.data.codeId);
            if (msgBean.showCount >= AdContants.feedShowCount) {
                callBack.loadADFail("feed 请求已经超过配置");
                return;
            }
        }

        if (null == ksLoadManager) {
            ksLoadManager = KsAdSDK.getLoadManager();
        }
        // Feed is the only type whose scene carries a pixel width, taken from getFeedKsScene.
        ksLoadManager.loadConfigFeedAd(getFeedKsScene(adModel.data.codeId), new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int i, String s) {

                LogUtil.langGe("KS Config Feed error " + i);
                StaticCacheManager.getInstance().ReportStaticAdErrorCode("" + i, adModel.data.codeId, false);
                if (null != callBack) {
                    callBack.loadADFail(i + "#" + s);
                }
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                LogUtil.langGe("KS Config Feed success");
                if (null != callBack && null != list && list.size() > 0) {
                    AdCacheModel<KsFeedAd> cacheModel = new AdCacheModel<>(list.get(0));
                    cacheModel.setAdType(AdType.KS_FEED);
                    cacheModel.setCodeId(adModel.data.codeId);
                    callBack.loadADSuccess(cacheModel);
                }
            }
        });

    }


    /**
     * 缓存 插屏
     */
    public void loadInterstitialAdLang(final AdModel adModel, final LoadAdCallBack callBack) {

        if (!canRequestInster) {
            callBack.loadADFail("insert 暂时不可以缓存");
            return;
        }
        // Key 4 holds interstitial show records, capped by insertShowCount.
        if (AdSDK.ksAdList.containsKey(4)
                && AdContants.insertLevel > AdContants.getInsertPos()
                && AdSDK.ksAdList.get(4).containsKey(adModel.data.codeId)) {
            KsAdShowMsgBean msgBean = AdSDK.ksAdList.get(4).get(adModel.data.codeId);
            if (msgBean.showCount >= AdContants.insertShowCount) {
                callBack.loadADFail("insert 请求已经超过配置");
                return;
            }
        }

        if (null == ksLoadManager) {
            ksLoadManager = KsAdSDK.getLoadManager();
        }
        // The interstitial scene sets only the codeId and an ad count of 1.
        ksLoadManager.loadInterstitialAd(getOtherKsScene(adModel.data.codeId), new KsLoadManager.InterstitialAdListener() {
            @Override
            public void onError(int i, String s) {
                LogUtil.langGe("KS Interstitial error " + i);
                InteractionCacheManager.getInstance().ReportInterAdErrorCode("" + i, adModel.data.codeId, false);
                if (null != callBack) {
                    callBack.loadADFail(i + "#" + s);
                }
            }

            @Override
            public void onRequestResult(int i) {
                LogUtil.langGe("KS Interstitial \u2f34告请求填充 " + i);
            }

            @Override
            public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> list) {
                LogUtil.langGe("KS Interstitial success");
                if (null != callBack && null != list && list.size() > 0) {
                    KsInterstitialAd mInterstitialAd = list.get(0);
                    AdCacheModel<KsInterstitialAd> cacheModel = new AdCacheModel<>(mInterstitialAd);
                    cacheModel.setAdType(AdType.KS_INTER);
                    cacheModel.setCodeId(adModel.data.codeId);
                    callBack.loadADSuccess(cacheModel);
                }
            }
        });
    }

    /** 自定义广告 缓存 原生自渲染*/

    public void loadCustomerAdLang(AdModel adModel, LoadAdCallBack callBack) {
        if (!canRequestCustomer) {
            callBack.loadADFail("own 暂时不可以缓存");
            return;
        }
        // Key 5 holds customer show records, capped by customerShowCount.
        if (AdSDK.ksAdList.containsKey(5)
                && AdContants.customerLevel > AdContants.getOwnPos()
                && AdSDK.ksAdList.get(5).containsKey(adModel.data.codeId)) {
            KsAdShowMsgBean msgBean = AdSDK.ksAdList.get(5).get(adModel.data.codeId);
            if (msgBean.showCount >= AdContants.customerShowCount) {
                callBack.loadADFail("own 请求已经超过配置");
                return;
            }
        }

        if (null == ksLoadManager) {
            ksLoadManager = KsAdSDK.getLoadManager();
        }
        KsScene scene = getOtherKsScene(adModel.data.codeId);
        // This sets the same count of 1 that the builder already applied.
        scene.setAdNum(1); // 请求广告数量
        KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                // Unlike the other types, native errors are only logged and forwarded, and no
                // cache manager is told.
                LogUtil.langGe("KS 媒体自渲染 error " + code);
                if (null != callBack) {
                    callBack.loadADFail(code + "#" + msg);
                }
            }

            @Override
            public void onNativeAdLoad(@Nullable List<KsNativeAd> adList) {
                // An empty result becomes a failure with code 0, so the callback always hears back
                // once the SDK answers.
                if (adList == null || adList.isEmpty()) {
                    callBack.loadADFail("0#广告数据为空");
                    return;
                }
                AdCacheModel<KsNativeAd> cacheModel = new AdCacheModel<>(adList.get(0));
                cacheModel.setAdType(AdType.KS_CUSTOMER_VIDEO);
                cacheModel.setCodeId(adModel.data.codeId);
                callBack.loadADSuccess(cacheModel);
            }
        });
    }

    /**
     * Draw ads have no runtime switch and no show-count cap, so each call goes straight to the
     * SDK.
     */
    public void loadDrawAdLang(AdModel adModel, LoadAdCallBack callBack) {

        if (null == ksLoadManager) {
            ksLoadManager = KsAdSDK.getLoadManager();
        }
        KsScene scene = getOtherKsScene(adModel.data.codeId);
        // Raises the requested count from the builder's 1 to 5.
        scene.setAdNum(5); // 请求广告数量
        KsAdSDK.getLoadManager().loadDrawAd(scene, new KsLoadManager.DrawAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.langGe("KS 媒体自渲染 error " + code);
                if (null != callBack) {
                    callBack.loadADFail(code + "#" + msg);
                }
            }

            @Override
            public void onDrawAdLoad(@Nullable List<KsDrawAd> adList) {
                if (adList == null || adList.isEmpty()) {
                    callBack.loadADFail("0#广告数据为空");
                    return;
                }
                // 整个列表一起缓存
                AdCacheModel<KsDrawAd> cacheModel = new AdCacheModel<>(adList);
                cacheModel.setAdType(AdType.KS_DRAW);
                cacheModel.setCodeId(adModel.data.codeId);
                callBack.loadADSuccess(cacheModel);
            }
        });

    }

}
