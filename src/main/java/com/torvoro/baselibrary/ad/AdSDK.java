/*
 * Fetches a compressed ad configuration, initializes the TT, GDT and KS ad SDKs from it, starts
 * the cache managers, and shows cached ads passed in as AdCacheModel objects. Request methods
 * delegate to per-type helper classes. Show methods branch on the model's ad type, attach SDK
 * listeners that forward events to the caller's callback, and report exposures, shows and clicks
 * to the server. Shared static state holds per-type KS show counts, mirrored through
 * KsAdShowMsgDao, and three flags that limit click reports to one per show. initSDKPlus must run
 * first, because caching starts only after a configuration is applied.
 */
package com.torvoro.baselibrary.ad;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.google.gson.Gson;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.torvoro.baselibrary.BuildConfig;
import com.torvoro.baselibrary.ad.cache.AdCacheManagerPlus;
import com.torvoro.baselibrary.ad.cache.BannerCacheManager;
import com.torvoro.baselibrary.ad.cache.CustomerCacheManager;
import com.torvoro.baselibrary.ad.cache.InteractionCacheManager;
import com.torvoro.baselibrary.ad.cache.SplashCacheManager;
import com.torvoro.baselibrary.ad.cache.StaticCacheManager;
import com.torvoro.baselibrary.ad.gdt.GDTBannerAdPack;
import com.torvoro.baselibrary.ad.gdt.GDTNativeExpressADPack;
import com.torvoro.baselibrary.ad.gdt.GDTNativeUnifiedAD;
import com.torvoro.baselibrary.ad.gdt.GDTRewardVideoADPack;
import com.torvoro.baselibrary.ad.gdt.GDTSplashAdPack;
import com.torvoro.baselibrary.ad.gdt.GDTUnifiedInterstitialADPack;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.impls.PlayVideoCallback;
import com.torvoro.baselibrary.ad.impls.ShowCustomerAdCallback;
import com.torvoro.baselibrary.ad.impls.ShowInterActionCallback;
import com.torvoro.baselibrary.ad.impls.ShowSplashCallback;
import com.torvoro.baselibrary.ad.impls.ShowStaticCallback;
import com.torvoro.baselibrary.ad.ks.KSCustomerAd;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdConfigModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.KSConfigModel;
import com.torvoro.baselibrary.ad.model.SdkListModel;
import com.torvoro.baselibrary.ad.tt.TTDownLoadListener;
import com.torvoro.baselibrary.remote.LoaderUser;
import com.torvoro.baselibrary.remote.ResponseObserver;
import com.torvoro.baselibrary.remote.base.BaseResponse;
import com.torvoro.baselibrary.remote.exception.ApiException;
import com.torvoro.baselibrary.utils.GzipSaltUtils;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.TToast;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.actv.ActivityManagerUtil;
import com.torvoro.baselibrary.utils.sqlite.KsAdShowMsgBean;
import com.torvoro.baselibrary.utils.sqlite.KsAdShowMsgDao;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Response;

/**
 * Every member is static, so all callers in the process share the same click flags, KS show counts
 * and handler.
 */
public class  AdSDK {

    //广告配置错误提示
    public static final String ad_config_error="广告配置数据错误";
    /**
     * KS show counts, keyed first by the integer type passed to updateKsAdPlayMsg and then by code
     * id. This file uses type 1 for splash, 2 for reward video, 3 for feed and 4 for interstitial.
     * Both levels are ConcurrentHashMap, which rejects null keys, so a null code id throws instead
     * of being stored.
     */
    public static Map<Integer, Map<String ,KsAdShowMsgBean>> ksAdList=new ConcurrentHashMap<>();

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first initializes this class. The delayed task posted by startCache runs on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * Passed to AdContants.initAdSdks. When that call returns true, starting the cache is left to
     * success() here rather than being done directly.
     */
    private static TTAdSdk.InitCallback callback = new TTAdSdk.InitCallback() {
        @Override
        public void success() {
            //广告sdk 初始化完成后才能 预加载 广告
            startCache();
        }

        @Override
        public void fail(int i, String s) {
            // A failed TT init is only reported; nothing on this path starts the cache.
            UIUtils.reportBugly("张三 TT sdk init fail " + s);
        }
    };
    /**
     * Click dedup flags for reward video (inventory 1), static/feed (3) and interstitial (4). The
     * first click sets the flag and sends one click report. reportAdShowAndClick clears the flag
     * when the next show of that inventory is reported, so repeated clicks on one shown ad are
     * reported once.
     */
    public static boolean IsClickVideoAd=false;
    public static boolean IsClickStaticAd=false;
    public static boolean IsClickInterAd=false;

    /**
     * Rebuilds the in-memory KS counts from every DAO row, clearing first so no stale entry
     * survives. Rows are grouped by adType, then codeId; if two rows share both, the later one in
     * query order replaces the earlier. Call this before updateKsAdPlayMsg. Otherwise a pair
     * already stored on disk is missing from memory, takes the insert branch again and restarts at
     * 1.
     */
    public static void cacheKsAdPlayMsg() {
        List<KsAdShowMsgBean> datas=KsAdShowMsgDao.getInstance().queryAll();
        ksAdList.clear();
        for (KsAdShowMsgBean bean : datas) {
            if (ksAdList.containsKey(bean.adType)) {
                ksAdList.get(bean.adType).put(bean.codeId,bean);
            } else {
                Map<String ,KsAdShowMsgBean> item=new ConcurrentHashMap<>();
                item.put(bean.codeId,bean);
                ksAdList.put(bean.adType,item);
            }
        }
    }
    /**
     * Adds one show for (type, codeId) and keeps memory and the DAO in step. A known pair
     * increments its count and updates the row. A known type with a new code id gets a bean with
     * count 1 and an inserted row. An unknown type also gets its inner map created. Example: with
     * {2: {A: 3}}, calling updateKsAdPlayMsg(2, A) raises the count to 4 and writes 4 to the row.
     */
    public static void updateKsAdPlayMsg(int type,String codeId) {
        if (ksAdList.containsKey(type)) {
            Map<String, KsAdShowMsgBean> beansByCodeId = ksAdList.get(type);
            if (beansByCodeId.containsKey(codeId)) {
                KsAdShowMsgBean bean = beansByCodeId.get(codeId);
                // The shared bean is incremented in place, so ksAdList holds the new count before
                // the DAO write runs.
                bean.showCount++;
                KsAdShowMsgDao.getInstance().updateByAdType(bean.adType, codeId, bean.showCount);
            } else {
                KsAdShowMsgBean bean=new KsAdShowMsgBean(type,1,codeId);
                beansByCodeId.put(bean.codeId,bean);
                KsAdShowMsgDao.getInstance().insert(type, codeId,1);
            }
        } else {
            Map<String ,KsAdShowMsgBean> item=new ConcurrentHashMap<>();
            KsAdShowMsgBean bean=new KsAdShowMsgBean(type,1,codeId);
            item.put(bean.codeId,bean);
            ksAdList.put(bean.adType,item);
            KsAdShowMsgDao.getInstance().insert(type, codeId,1);
        }
    }

    /**
     * 请求广告配置文件，解压解析后初始化 sdk；失败时使用本地配置
     * @param callBack 开屏广告 回调接口
     */
    public static void initSDKPlus(final LoadAdCallBack callBack) {
        // On success, the payload's string form is decompressed with GzipSaltUtils and parsed by
        // Gson into AdConfigModel, which then drives SDK init. Any exception from decompressing,
        // parsing or init is reported and falls back to loadLocalConfigJson, as do a null body and
        // a network failure. callBack is used only by initSDKConfigPlus, so the fallback paths
        // never call it here.
        LoaderUser.getInstance().requestAdConfig()
                .subscribe(new ResponseObserver<BaseResponse>(new CompositeDisposable()) {
                    @Override
                    public void onSuccess(BaseResponse model) {
                        // A null response or null data is handled like a failed request and uses
                        // the local configuration.
                        if (model != null && model.data != null) {
                            String str = model.data.toString();
                            try {
                                // An empty payload does nothing: no init, no fallback and no
                                // callback.
                                if (!TextUtils.isEmpty(str)) {
                                    String adStr = GzipSaltUtils.uncompress(str);
                                    AdConfigModel adModel = new Gson().fromJson(adStr, AdConfigModel.class);
                                    // Runs before the KS check, so requestKSConfig is issued only
                                    // after the SDKs have been set up from this model.
                                    initSDKConfigPlus(adModel, callBack);
                                    //配置中有快手 sdk 时请求快手配置
                                    for (SdkListModel sdkModel : adModel.initList) {
                                        if (sdkModel.sdkType == AdType.KS_SDK_TYPE) {
                                            requestKSConfig();
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                UIUtils.reportBugly("张三 广告配置文件请求 成功，但解析失败 " + e.getMessage());
                                loadLocalConfigJson();
                            }
                        } else {
                            loadLocalConfigJson();
                        }
                    }

                    @Override
                    public void onFailure(ApiException apiException) {
                        // The display message is set before super.onFailure, so the base handler
                        // already sees it; the failure is then reported and the local
                        // configuration is used.
                        apiException.setDisplayMessage("广告配置文件");
                        super.onFailure(apiException);
                        UIUtils.reportBugly("张三 广告配置文件请求失败 " + apiException.getMessage());
                        loadLocalConfigJson();
                    }
                });
    }

    /**
     * Copies the server's KS level and show-count values for video, feed, splash and interstitial
     * into static AdContants fields. Only onSuccess is overridden, so a failed request leaves the
     * earlier values in place.
     */
    private static void requestKSConfig() {
        LoaderUser.getInstance().requestKSAdConfig()
                .subscribe(new ResponseObserver<KSConfigModel>(new CompositeDisposable()) {
                    @Override
                    public void onSuccess(KSConfigModel model) {
                        AdContants.videoLevel = model.videoLevel;
                        AdContants.videoShowCount = model.videoShowCount;
                        AdContants.feedLevel = model.feedLevel;
                        AdContants.feedShowCount = model.feedShowCount;
                        AdContants.splashLevel = model.splashLevel;
                        AdContants.splashShowCount = model.splashShowCount;
                        AdContants.insertLevel = model.insertLevel;
                        AdContants.insertShowCount = model.insertShowCount;
                    }
                });
    }

    private static void loadLocalConfigJson() {
        if (!TextUtils.isEmpty("") ) {
            //加载配置文件，初始化sdk
            initSDKConfigPlus(new Gson().fromJson("", AdConfigModel.class), null);
        }
    }

    /**
     * 仅仅初始化 sdk 不做业务处理
     * @param model 配置文件
     * @param splashcallBack 开屏广告 回调接口
     */
    private static void initSDKConfigPlus(AdConfigModel model, LoadAdCallBack splashcallBack) {
        //日志开关
        AdContants.setOpenLog(model.log);
        //sdk ad id data
        AdContants.initSdkListModel(model.initList);
        //广告展示数据
        AdContants.setAdShowDatasPlus(model.inventoryList);
        //sdk 初始化
        boolean initTT = AdContants.initAdSdks(model.initList, callback);
        // The three AdContants setters above run first because startCache reads getSdkListModels.
        // When initAdSdks returns false, caching starts right here. When it returns true, caching
        // waits for the init callback passed in.
        if (!initTT) {
            //除 头条外，其他的广告sdk 初始化 不需要回调
            startCache();
        }
        // The splash result comes from the configuration; nothing is loaded. The first GDT SDK
        // entry with more than five splash entries yields an AdCacheModel wrapping one of them.
        // Example with 7 entries: a debug build takes index 6 at level 7, and a release build
        // takes index 4 at level 5. If no entry qualifies, loadADFail is called.
        if (splashcallBack != null) {
            for (SdkListModel bean : AdContants.getSdkListModels()) {
                if (bean.sdkType == AdType.GDT_SDK_TYPE && !bean.splashDatas.isEmpty() && bean.splashDatas.size() > 5) {

                    AdCacheModel cacheModel;
                    //debug 取最后一个开屏数据，否则取第5个
                    if (BuildConfig.DEBUG) {
                        cacheModel = new AdCacheModel<>(bean.splashDatas.get(bean.splashDatas.size() - 1));
                        cacheModel.setCurrentLevel(bean.splashDatas.size());
                    } else {
                        cacheModel = new AdCacheModel<>(bean.splashDatas.get(4));
                        // The level is one-based: index 4 maps to level 5, just as the debug
                        // branch gives the last index, size-1, the level size.
                        cacheModel.setCurrentLevel(5);
                    }
                    splashcallBack.loadADSuccess(cacheModel);
                    return;
                }
            }
            //开屏广告回调
            splashcallBack.loadADFail("请求开屏广告的时候 失败");
        }
    }
    /**
     * Schedules full caching after AdContants.DELAY_TIME on the handler's thread. The task does
     * nothing if the SDK list is still empty when it runs. Nothing guards repeat calls, so each
     * call schedules another full cache run.
     */
    private static void startCache() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AdContants.getSdkListModels().size() > 0) {
                        //开启 全部场景的缓存
                        startOpenCachePlus(-1);
                    }
                }
            }, AdContants.DELAY_TIME);
        }
    }
    //主动开始广告的缓存 各个场景 缓存
    public static void startOpenCachePlus(int adType) {
        // Picks which cache managers to start: 0 video, 1 static, 2 interstitial (forced), 5
        // banner. Any other value starts all six managers, including -1 from startCache and also 3
        // or 4. Example: startOpenCachePlus(2) calls forceStartCacheInsertAD, while the all-types
        // branch calls the non-forced startCacheInsertAD.
        if (adType == 0) {
            AdCacheManagerPlus.getInstance().startCacheVideoAD();
        } else if (adType == 1) {
            StaticCacheManager.getInstance().startCacheStaticAD();
        } else if (adType == 2) {
            InteractionCacheManager.getInstance().forceStartCacheInsertAD();
        } else if (adType == 5) {
            BannerCacheManager.getInstance().startCacheBannerAD();
        } else {
            //加载视频广告
            AdCacheManagerPlus.getInstance().startCacheVideoAD();
            //加载原生静态广告
            StaticCacheManager.getInstance().startCacheStaticAD();
            //加载插屏广告
            InteractionCacheManager.getInstance().startCacheInsertAD();
            //加载开屏广告
            SplashCacheManager.getInstance().startCacheSplashAD(true);
            //加载banner广告
            BannerCacheManager.getInstance().startCacheBannerAD();
            CustomerCacheManager.getInstance().startCacheOwnAD();
        }
    }


    /**
     * 激励视频 start
     */
    public static void requestVideoAd( final LoadAdCallBack loadVideoCallBack) {
        // Pure delegation: whatever result there is reaches loadVideoCallBack through
        // AdVideoUtils, not through this class.
        AdVideoUtils.getVideoAd(loadVideoCallBack);
    }
    /**
     * 激励视频 end
     */

    /**
     * 视频list 广告 start
     */
    public static void requestStaticAd(final LoadAdCallBack loadAdCallBack) {
        AdStaticUtils.getStaticAd(loadAdCallBack);
    }
    /**
     * list 广告 end
     */

    /**
     * 全屏 interaction
     * @param loadAdCallBack
     */
    public static void requestInterActionAd(LoadAdCallBack loadAdCallBack) {
        AdInteractionUtils.getInterActionAd(loadAdCallBack);
    }


    /**
     *  banner 广告 start
     */
    public static void requestBannerAd(LoadAdCallBack callBack) {
        AdBannerUtils.getBannerAd(callBack);
    }
    /**
     * banner 广告 end
     */



    /**
     * 开屏广告 start
     */
    public static void requestSplashAd(LoadAdCallBack callBack) {
        AdSplashUtils.getSplashAd(callBack);
    }
    /**
     * 开屏广告 end
     */

    /**
     * 自渲染视频广告 start
     */
    public static void requestCustomerAd(LoadAdCallBack callBack) {
        AdCustomerAdUtils.getCustomerAd(callBack);
    }
    /**
     * 自渲染视频广告 end
     */


    /**
     *  draw  广告 start
     */
    public static void requestDrawAd(LoadAdCallBack callBack) {
        AdDrawUtils.getDrawAd(callBack);
    }
    /**
     * draw  广告 end
     */

/**
 * 上面是 广告请求
 * 下面是 广告展示
 *      *ad播放
 */
    public static void showVideoAd(final Activity activity, final AdCacheModel cacheModel, final PlayVideoCallback playCallback) {
        // Returns silently, with no callback, when the model or its ad is null or the activity is
        // finishing. activity itself must be non-null or this line throws. A model whose type
        // matches none of the three reward types also falls through without a callback.
        if (cacheModel == null || activity.isFinishing() || cacheModel.getAd() == null) {
            return;
        }
        //头条
        if(cacheModel.getAdType() == AdType.TT_REWARD){
            // The interaction listener, download listener and download bar are all set before
            // showRewardVideoAd is called at the end of this branch.
            final TTRewardVideoAd ttRewardVideoAd = (TTRewardVideoAd) cacheModel.getAd();
            ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    LogUtil.langGe("TT video onAdShow");
                    // A show sends two reports: an exposure for this code id under inventory 1,
                    // and a show action (0) for the TT SDK, which also clears IsClickVideoAd.
                    ReportAdExposure(cacheModel.getCodeId(), 1);
                    reportAdShowAndClick(0, AdType.TT_SDK_TYPE, 1);

                    if(playCallback != null) {
                        playCallback.onShow();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    LogUtil.langGe("TT video onAdVideoBarClick");
                    // Only the first click after a show is reported; every click is still
                    // forwarded to the caller.
                    if(!IsClickVideoAd){
                        IsClickVideoAd = true;
                        reportAdShowAndClick(1, AdType.TT_SDK_TYPE, 1);
                    }
                    if(playCallback != null) {
                        playCallback.onAdClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    LogUtil.langGe("TT video onAdClose");
                    if(playCallback != null) {
                        // For TT the caller sees completion on close, with argument 1. The SDK's
                        // own onVideoComplete is only logged.
                        playCallback.onVideoComplete(1);
                    }
                }
                @Override
                public void onVideoComplete() {
                    LogUtil.langGe("TT video onVideoComplete");
                }
                @Override
                public void onVideoError() {
                    LogUtil.langGe("TT video onVideoError");
                    if(playCallback != null) {
                        playCallback.onVideoError("VideoError");
                    }
                }
                @Override
                public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
                    if(playCallback != null) {
                        // On success the SDK's reward amount and name are forwarded. On failure
                        // the fourth and fifth arguments are forwarded instead, and that number is
                        // reported.
                        if (b) {
                            LogUtil.langGe("TT video onRewardVerify 发放奖励 数量：" + i + "  名称：" + s);
                            playCallback.onVideoRewardVerify(true, i, s);
                        } else {
                            LogUtil.langGe("TT video onRewardVerify 发放奖励 失败：" + i + "  名称：" + s);
                            playCallback.onVideoRewardVerify(false, i1, s1);
                            UIUtils.reportBugly("张三 头条视频播放出错" + i1);
                        }
                    }
                }
                @Override
                public void onSkippedVideo() {
                    LogUtil.langGe("TT onSkippedVideo");
                    if(playCallback != null) {
                        playCallback.onVideoSkip();
                    }
                }
            });

            ttRewardVideoAd.setDownloadListener(new TTDownLoadListener(activity));
            ttRewardVideoAd.setShowDownLoadBar(true);
            ttRewardVideoAd.showRewardVideoAd(activity);
        } else if (cacheModel.getAdType() == AdType.GDT_REWARD) { //GDT广点通
            // GDT events are not wired here: the pack gets playCallback before showAD. A
            // GDT_REWARD model of any other class is reported as an error to both the caller and
            // the crash reporter.
            if(cacheModel instanceof GDTRewardVideoADPack) {
                GDTRewardVideoADPack gdtRewardVideo = (GDTRewardVideoADPack) cacheModel;
                gdtRewardVideo.setPlayVideoCallback(playCallback);
                RewardVideoAD rewardVideoAD = gdtRewardVideo.getRewardVideoAD();
                rewardVideoAD.showAD(activity);
            } else {
                if (playCallback != null) {
                    playCallback.onVideoError("视频类型出错");
                }
                UIUtils.reportBugly("张三 GDT 激励视频 类型出错");
            }
        }else if (cacheModel.getAdType() == AdType.KS_REWARD) { //快手
            // Cast before the null check, so a KS_REWARD model must hold a KsRewardVideoAd or
            // null.
            KsRewardVideoAd ksRewardVideoAd = (KsRewardVideoAd) cacheModel.getAd();
            // A KS ad that is null or no longer enabled is not shown; the caller gets an error
            // instead.
            if (ksRewardVideoAd != null && ksRewardVideoAd.isAdEnable()) {
                ksRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                    // Belongs to this listener instance, so each showVideoAd call starts out
                    // unrewarded.
                    private boolean rewarded;
                    @Override
                    public void onAdClicked() {
                        if(!IsClickVideoAd){
                            IsClickVideoAd = true;
                            reportAdShowAndClick(1, AdType.KS_SDK_TYPE, 1);
                        }
                        if (playCallback != null) {
                            playCallback.onAdClicked();
                        }
                    }
                    // For KS, dismissing the page without a reward (skipped or closed early) is
                    // reported as a skip; the reward itself comes from onRewardVerify.
                    @Override
                    public void onPageDismiss() {
                      if (playCallback != null && !rewarded) {
                               playCallback.onVideoSkip();
                      }
                    }
                    @Override
                    public void onVideoPlayError(int i, int i1) {
                        if (playCallback != null) {
                            playCallback.onVideoError("ks reward video play error "+" "+i+"");
                        }
                    }
                    @Override
                    public void onVideoPlayEnd() {
                        if (playCallback != null) {
                            playCallback.onVideoComplete(0);
                        }
                    }
                    @Override
                    public void onVideoPlayStart() {
                        ReportAdExposure(cacheModel.getCodeId(), 1);
                        reportAdShowAndClick(0, AdType.KS_SDK_TYPE, 1);
                        if (playCallback != null) {
                            playCallback.onShow();
                        }
                    }

                    @Override
                    public void onVideoSkipToEnd(long l) {

                    }

                    @Override
                    public void onRewardVerify() {
                        rewarded = true;
                        if (playCallback != null) {
                            // KS gives no amount or name here, so the caller receives 0 and an
                            // empty string.
                            playCallback.onVideoRewardVerify(true, 0, "");
                        }
                    }
                });
                ksRewardVideoAd.showRewardVideoAd(activity, null);
                // The KS show is counted under type 2 as soon as the show call returns, not when
                // playback starts.
                updateKsAdPlayMsg(2,cacheModel.getCodeId());
            } else if (playCallback != null) {
                playCallback.onVideoError("快手 video enable");
            }
        }
    }
    //start 开屏展示
    public static void showSplashAd(final AdCacheModel cacheModel, final ViewGroup viewGroup,
                                    final Activity activity, final ShowSplashCallback callback) {
        // Returns with no callback when the container or activity is missing or the activity is
        // finishing. A null model also does nothing. A model with no ad is reported as a skip, so
        // the caller can move on.
        if (viewGroup == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (cacheModel != null) {
            if (cacheModel.getAd() == null) {
                if (callback != null && !activity.isFinishing()) {
                    callback.onAdSkip();
                }
                return;
            };

            // The TT splash view is attached before its listener is set. Every forwarded event is
            // dropped once the activity is finishing.
            if (cacheModel.getAdType() == AdType.TT_SPLASH) {
                final TTSplashAd ttSplashAd = (TTSplashAd) cacheModel.getAd();
                viewGroup.addView(ttSplashAd.getSplashView());
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View ad, int type) {
                        if (callback != null && !activity.isFinishing()) {
                            callback.onAdClicked(ad, type);
                        }
                    }
                    @Override
                    public void onAdShow(View ad, int type) {
                        // Splash exposures use inventory 2. No show or click action report is sent
                        // for splash in any branch.
                        ReportAdExposure(cacheModel.getCodeId(), 2);
                        if (callback != null && !activity.isFinishing()) {
                            callback.onAdShow();
                        }
                    }
                    @Override
                    public void onAdSkip() {
                        if (callback != null && !activity.isFinishing()) {
                            callback.onAdSkip();
                        }
                    }
                    @Override
                    public void onAdTimeOver() {
                        if (callback != null && !activity.isFinishing()) {
                            callback.onAdTimeOver();
                        }
                    }
                });
            } else if (cacheModel.getAdType() == AdType.GDT_SPLASH) {
                // A GDT_SPLASH model must be a GDTSplashAdPack or this cast throws. The pack
                // receives the caller's callback for GDT events.
                GDTSplashAdPack gdtSplashAdPack = (GDTSplashAdPack) cacheModel;
                gdtSplashAdPack.setShowSplashCallback(callback);
                try {
                    if (cacheModel.getAd() instanceof SplashAD) {
                        final SplashAD ad = (SplashAD) cacheModel.getAd();
                        // requestLayout forces a fresh layout pass, so the global layout listener
                        // below fires even if the container was already laid out.
                        viewGroup.requestLayout();
                        //布局完成后再展示广告
                        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                LogUtil.langGe("Splash 渲染过程");
                                // Removed before showing, so later layout passes do not show the
                                // ad a second time.
                                viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                ad.showAd(viewGroup);
                            }
                        });

                    }
                } catch (Exception e) {
                }
            } else if (cacheModel.getAdType() == AdType.KS_SPLASH) {
                //加 快手广告
                KsSplashScreenAd ksSplashScreenAd = (KsSplashScreenAd) cacheModel.getAd();
                // KS returns the splash view with its listener already attached. The view is added
                // at full size and counted under type 1 only if the activity is still alive at
                // that point.
                View view = ksSplashScreenAd.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if (callback != null && !activity.isFinishing()) {
                            // KS gives no view or type on click, so the caller receives null and
                            // 0.
                            callback.onAdClicked(null, 0);
                        }
                    }
                    //展示失败
                    @Override
                    public void onAdShowError(int i, String s) {
                        // Only the message is forwarded; the numeric error code is dropped.
                        if (callback != null && !activity.isFinishing()) {
                            callback.onError(s);
                        }
                    }
                    @Override
                    public void onAdShowEnd() {
                        // The normal end of a KS splash is reported as onAdTimeOver, the same
                        // event TT sends when its countdown ends.
                        if (callback != null && !activity.isFinishing()) {
                            callback.onAdTimeOver();
                        }
                    }
                    @Override
                    public void onAdShowStart() {
                        ReportAdExposure(cacheModel.getCodeId(), 2);
                        if (callback != null && !activity.isFinishing()) {
                            callback.onAdShow();
                        }
                    }
                    @Override
                    public void onSkippedAd() {
                        if (callback != null && !activity.isFinishing()) {
                            callback.onAdSkip();
                        }
                    }
                    //下载应用的提示dialog展示回调
                    public void onDownloadTipsDialogShow() {
                    }
                    //下载应用的提示dialog消失回调
                    public void onDownloadTipsDialogDismiss() {
                    }
                    //下载应用的提示dialog取消回调
                    public void onDownloadTipsDialogCancel() {
                    }
                });
                if(!activity.isFinishing()) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    viewGroup.addView(view);
                    updateKsAdPlayMsg(1, cacheModel.getCodeId());
                }
            }
        }
    }
    //end 开屏展示

    public static void showStaticAd(final AdCacheModel cacheModel,final ViewGroup parent, final Activity activity, final ShowStaticCallback showStaticCallback) {
        // Returns without any callback for a null or empty model and for TT_NATIVE and TT_FEED. TT
        // express ads render themselves and hand their view back through onRenderSuccess. GDT and
        // KS views are put into parent here.
        if (cacheModel == null || cacheModel.isNull() || cacheModel.getAdType() == AdType.TT_NATIVE || cacheModel.getAdType() == AdType.TT_FEED) {
            return;
        }

        if (cacheModel.getAdType() == AdType.TT_NATIVE_EXPRESS) {
            // A callback is required, because the rendered TT view is delivered only through it.
            if (showStaticCallback == null) {
                return;
            }
            // Any ad object other than TTNativeExpressAd is ignored without a callback.
            if (cacheModel.getAd() instanceof TTNativeExpressAd) {
            } else {
                return;
            }
            TTNativeExpressAd mTTAd = (TTNativeExpressAd) cacheModel.getAd();
            mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if(!IsClickStaticAd){
                        IsClickStaticAd = true;
                        reportAdShowAndClick(1, AdType.TT_SDK_TYPE, 3);
                    }
                    showStaticCallback.onAdClicked(view, type);
                }
                @Override
                public void onAdShow(View view, int type) {
                }
                @Override
                public void onRenderFail(View ad, String msg, int code) {
                    showStaticCallback.onRenderFail(msg + " code:" + code);
                }
                // The exposure and the show report, which clears IsClickStaticAd, are sent when
                // rendering succeeds, not from onAdShow.
                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    ReportAdExposure(cacheModel.getCodeId(), 3);
                    reportAdShowAndClick(0, AdType.TT_SDK_TYPE, 3);
                    showStaticCallback.onRenderSuccess(view, width, height);
                }
            });
            //下载类型广告
            if (mTTAd.getInteractionType() == 4) {
                mTTAd.setDownloadListener(new TTDownLoadListener(activity));
            }
            //dislike设置
            if (activity != null && !activity.isFinishing()) {
                mTTAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Choosing a dislike reason closes the ad. When AdContants.isDisLike() is
                        // true, the choice is also saved to preferences under TT_CLICK_DISLIKE.
                        showStaticCallback.onADClosed();
                        if (AdContants.isDisLike()) {
                            PrefUtil.putData("TT_CLICK_DISLIKE", true);
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }
            //渲染广告
            mTTAd.render();
        }  else if (cacheModel.getAdType() == AdType.GDT_NATIVE) {
            // The GDT view is placed only when parent is non-null and the model is a
            // GDTNativeExpressADPack holding a NativeExpressADView; otherwise nothing happens.
            if(cacheModel instanceof GDTNativeExpressADPack && parent!=null) {
                if (cacheModel.getAd() instanceof NativeExpressADView) {
                    final NativeExpressADView nativeExpressADView = (NativeExpressADView) cacheModel.getAd();
                    //广告类型是视频
                    if (nativeExpressADView.getBoundData().getAdPatternType() == 2) {
                        // Only the video error and the closing of the video page reach the caller;
                        // the other media events are ignored.
                        nativeExpressADView.setMediaListener(new NativeExpressMediaListener() {
                            @Override
                            public void onVideoInit(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onVideoLoading(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onVideoCached(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {

                            }

                            @Override
                            public void onVideoStart(NativeExpressADView nativeExpressADView) {
                            }

                            @Override
                            public void onVideoPause(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onVideoComplete(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
                                if (showStaticCallback != null) {
                                    // The GDT error is flattened to "code#message" before it is
                                    // passed to onRenderFail.
                                    showStaticCallback.onRenderFail(adError.getErrorCode() + "#" + adError.getErrorMsg());
                                }
                            }

                            @Override
                            public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
                                //视频关闭
                                showStaticCallback.onADClosed();
                            }
                        });
                    }
                    ((GDTNativeExpressADPack) cacheModel).setPlayVideoCallback(showStaticCallback);
                    // parent is made visible and emptied before the view is added, so it holds
                    // only this ad. If the activity is finishing, it is left visible but empty.
                    if (parent.getVisibility() == View.GONE) {
                        parent.setVisibility(View.VISIBLE);
                    }
                    if (parent.getChildCount() > 0) {
                        parent.removeAllViews();
                    }
                    if (activity != null && !activity.isFinishing()) {
                        parent.addView(nativeExpressADView);
                    }
                }
            }
        } else if (cacheModel.getAdType() == AdType.KS_FEED) {
            //快手广告
            KsFeedAd ksFeedAd = (KsFeedAd) cacheModel.getAd();
            // A null KS feed ad is skipped silently. The exposure for inventory 3 is reported from
            // onAdShow. onRenderSuccess gets a null view and zero size because the view is placed
            // here instead of being returned.
            if(ksFeedAd != null) {
                LogUtil.langGe("ks feed ecpm "+ksFeedAd.getECPM());
                ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if(!IsClickStaticAd){
                            IsClickStaticAd = true;
                            reportAdShowAndClick(1, AdType.KS_SDK_TYPE, 3);
                        }
                        if (showStaticCallback != null) {
                            //收到视频点击后的回调
                            showStaticCallback.onAdClicked(null, 0);
                        }
                    }

                    @Override
                    public void onAdShow() {
                        ReportAdExposure(cacheModel.getCodeId(), 3);
                        reportAdShowAndClick(0, AdType.KS_SDK_TYPE, 3);
                        if (showStaticCallback != null) {
                            showStaticCallback.onRenderSuccess(null, 0,0);
                        }
                    }

                    @Override
                    public void onDislikeClicked() {
                        // Disliking a KS feed ad only forwards onADClosed; unlike the TT branch,
                        // no preference is stored.
                        if (showStaticCallback != null) {
                            showStaticCallback.onADClosed();
                        }
                    }
                });
                View videoView = ksFeedAd.getFeedView(activity);
                if (videoView != null) {
                    // Added only when the view has no parent, because Android's addView throws for
                    // a child that already has one. In that case the show count is not updated
                    // either.
                    if (videoView.getParent() == null) {
                        if (parent.getVisibility() == View.GONE) {
                            parent.setVisibility(View.VISIBLE);
                        }
                        parent.removeAllViews();
                        parent.addView(videoView);
                        // KS feed shows are counted under type 3 when the view is attached, not
                        // when onAdShow fires.
                        updateKsAdPlayMsg(3, cacheModel.getCodeId());
                    }
                }
            }
        }
    }

    /**
     * Shows a cached interstitial. TT and KS show through the activity with the transition
     * animation turned off, and GDT shows itself as a popup window. A null or empty model returns
     * at once without any callback.
     */
    public static void showInteractionAd(final Activity activity, final AdCacheModel cacheModel, final ShowInterActionCallback callback) {
        if (cacheModel == null || cacheModel.isNull()) {
            return;
        } else if (cacheModel.getAdType() == AdType.TT_INTER_ACTION) {
            TTFullScreenVideoAd mttFullVideoAd = (TTFullScreenVideoAd) cacheModel.getAd();
            // Both the ad and the callback must be present. If the ad is missing but a callback
            // exists, the caller gets showInterActionFail; with no callback nothing is shown.
            if (mttFullVideoAd != null && callback != null) {
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        ReportAdExposure(cacheModel.getCodeId(), 4);
                        reportAdShowAndClick(0, AdType.TT_SDK_TYPE, 4);
                        // Sends the inventory 4 exposure and show report, which also clears
                        // IsClickInterAd, before telling the caller the ad is up.
                        callback.showInerActionAd();

                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // Interstitial clicks are reported once per show and, here and in the KS
                        // branch, are never forwarded to the callback.
                        if(!IsClickInterAd){
                            IsClickInterAd = true;
                            reportAdShowAndClick(1, AdType.TT_SDK_TYPE, 4);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        callback.onADClosed();
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {
                        callback.onAdSkip();
                    }

                });
                mttFullVideoAd.setDownloadListener(new TTDownLoadListener(activity));
                mttFullVideoAd.showFullScreenVideoAd(activity);
                // Called right after the show call so the screen change for the ad runs without a
                // transition animation.
                activity.overridePendingTransition(0, 0);
                // The ad is removed from the model once shown, so this cache entry cannot show the
                // same TT object again.
                cacheModel.setAd(null);
            } else if (callback != null) {
                callback.showInterActionFail("TT 缓存展示失败");
            }
        } else if (cacheModel.getAdType() == AdType.GDT_CHA_PING_2) {
            //GDT 广告
            if(cacheModel instanceof  GDTUnifiedInterstitialADPack) {
                // The pack is given the callback, and an invalid ad reports failure. A
                // GDT_CHA_PING_2 model of another class, or one not holding a
                // UnifiedInterstitialAD, does nothing.
                GDTUnifiedInterstitialADPack adPack = (GDTUnifiedInterstitialADPack) cacheModel;
                adPack.setPlayVideoCallback(callback);
                if (adPack.getAd() instanceof UnifiedInterstitialAD) {
                    final UnifiedInterstitialAD unifiedInterstitialAD = (UnifiedInterstitialAD) adPack.getAd();
                    if (unifiedInterstitialAD.isValid()) {
                        unifiedInterstitialAD.showAsPopupWindow();
                    } else {
                        callback.showInterActionFail("GDT 广告无效");
                    }
                }
            }
        } else if (cacheModel.getAdType() == AdType.KS_INTER) {
            //KS广告
            if (cacheModel.getAd() instanceof KsInterstitialAd) {
                KsInterstitialAd ksInterstitialAd = (KsInterstitialAd) cacheModel.getAd();
                //开启声音播放
                KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder()
                        .videoSoundEnable(true) //播放声音是否开启
                        .build();
                // Closing, page dismissal and video end all call onADClosed, so one show can
                // deliver it more than once; callers should treat later calls as repeats.
                ksInterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                    //收到视频点击后的回调
                    @Override
                    public void onAdClicked() {
                        if(!IsClickInterAd){
                            IsClickInterAd = true;
                            reportAdShowAndClick(1, AdType.KS_SDK_TYPE, 4);
                        }
                    }
                    //收到广告显示后的回调
                    @Override
                    public void onAdShow() {
                        ReportAdExposure(cacheModel.getCodeId(), 4);
                        reportAdShowAndClick(0, AdType.KS_SDK_TYPE, 4);
                        callback.showInerActionAd();

                    }
                    @Override
                    public void onAdClosed() {
                        callback.onADClosed();
                    }
                    //广告div 消失
                    @Override
                    public void onPageDismiss() {
                        callback.onADClosed();
                    }
                    //视频结束播放
                    @Override
                    public void onVideoPlayEnd() {
                        callback.onADClosed();
                    }
                    //播放视频异常
                    @Override
                    public void onVideoPlayError(int i, int i1) {
                        // On a play error the caller gets the first error code as text and a toast
                        // is shown. The foreground activity is then finished unless its simple
                        // class name is MainActivity or GameActivity.
                        callback.showInterActionFail(i+"");
                        //如果快手 播放出错了要关闭掉这个 activity;
                        TToast.show(activity, "视频播放失败, 请检查网络链接");
                        Activity currentActivity = ActivityManagerUtil.getInstance().getCurrentActivityWeakRef();
                        if (currentActivity != null && (!"MainActivity".equals(currentActivity.getClass().getSimpleName()) &&
                                !"GameActivity".equals(currentActivity.getClass().getSimpleName()))) {
                            currentActivity.finish();
                        }
                    }

                    //调用showInterstitialAd后执行
                    @Override
                    public void onVideoPlayStart() {
                        // Playback start hands the model back through showInterAction, in addition
                        // to showInerActionAd from onAdShow.
                        callback.showInterAction(cacheModel);
                    }
                    //广告d 点击跳过
                    @Override
                    public void onSkippedAd() {
                        callback.onAdSkip();
                    }
                });
                // KS shows are counted under type 4 right after the show call. A KS_INTER model
                // that does not hold a KsInterstitialAd does nothing.
                ksInterstitialAd.showInterstitialAd(activity, videoPlayConfig);
                activity.overridePendingTransition(0, 0);
                updateKsAdPlayMsg(4,cacheModel.getCodeId());
            }
        } else {
           // Any ad type not handled above is reported to the caller as a failure.
           callback.showInterActionFail("sdk 展示内容未找到");
        }
    }

    /**
     * TT banners render the first ad in the model's list and return their view through the
     * callback; GDT banners are placed into parent directly. No click or show action report is
     * sent for banners. Only TT sends an exposure, under inventory 5, when rendering succeeds.
     */
    public static void showBannerAd(final AdCacheModel cacheModel, ViewGroup parent, final Activity activity, final ShowStaticCallback showStaticCallback) {
        if (cacheModel == null || cacheModel.isNull()) {
            return;
        } else if (cacheModel.getAdType() == AdType.TT_BANNER) {
            // A null or empty list, or a null callback, returns without showing anything.
            List<TTNativeExpressAd> expressAds = cacheModel.getAdLists();
            if (expressAds == null || expressAds.size() == 0) {
                return;
            }
            if (showStaticCallback == null) {
                return;
            }
            // 使用 ad 列表 的第一个
                TTNativeExpressAd mTTAd = expressAds.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        showStaticCallback.onAdClicked(view, type);
                    }
                    @Override
                    public void onAdShow(View view, int type) {

                    }
                    @Override
                    public void onRenderFail(View ad, String msg, int code) {
                        showStaticCallback.onRenderFail(msg + " code:" + code);
                    }
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        ReportAdExposure(cacheModel.getCodeId(), 5);
                        showStaticCallback.onRenderSuccess(view, width, height);
                    }
                });
                //dislike设置
                if (activity != null && !activity.isFinishing()) {
                    mTTAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                            showStaticCallback.onADClosed();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                //渲染广告
                mTTAd.render();
        } else if (cacheModel.getAdType() == AdType.GDT_BANNER) {
            // A GDT banner needs a non-null parent. The container is made visible and emptied, the
            // banner is added with UIUtils.getUnifiedBannerLayoutParams, and then the callback is
            // handed to the pack.
            if (cacheModel instanceof GDTBannerAdPack && parent != null) {
                if (parent.getVisibility() != View.VISIBLE) {
                    parent.setVisibility(View.VISIBLE);
                }
                parent.removeAllViews();
                final UnifiedBannerView view = (UnifiedBannerView) cacheModel.getAd();
                parent.addView(view, UIUtils.getUnifiedBannerLayoutParams(activity));
                ((GDTBannerAdPack) cacheModel).setShowCallback(showStaticCallback);
            }
        }
    }

    /**
     * Shows a self-rendered ad in parent. TT feed ads register parent for interaction and resize
     * it to the ad's aspect ratio. GDT unified ads may preload their video first. KS native ads
     * are built into an item view by KSCustomerAd. parent must be non-null in the TT and KS
     * branches.
     */
    public static void showCustomerAd(final AdCacheModel cacheModel, final ViewGroup parent, final Activity activity, final ShowCustomerAdCallback customerAdCallback) {
        if (cacheModel == null || cacheModel.isNull()) {
            return;
        } else if (cacheModel.getAdType() == AdType.TT_CUSTOMER_FEED) {
            // A TT_CUSTOMER_FEED model must hold a TTFeedAd, or the cast throws.
            final TTFeedAd feedAd = (TTFeedAd) cacheModel.getAd();
            List<View> views = new ArrayList<>();
            // Every listener method in this branch is empty, so customerAdCallback receives no
            // events from TT feed ads.
            TTFeedAd.VideoAdListener videoAdListener = new TTFeedAd.VideoAdListener() {
                @Override
                public void onVideoLoad(TTFeedAd ttFeedAd) {
// "onVideoLoad",视频加载完成
                }
                @Override
                public void onVideoError(int errorCode, int extraCode) {
//"onVideoError",视频加载失败
                }
                @Override
                public void onVideoAdStartPlay(TTFeedAd ad) {
//"onVideoAdStartPlay",初次开始播放
                }
                @Override
                public void onVideoAdPaused(TTFeedAd ad) {
//"onVideoAdPaused",播放暂停
                }
                @Override
                public void onVideoAdContinuePlay(TTFeedAd ad) {
//"onVideoAdContinuePlay",播放继续
                }
                @Override
                public void onProgressUpdate(long current, long duration) {
//"onProgressUpdate",视频播放进度更新
                }
                @Override
                public void onVideoAdComplete(TTFeedAd ttFeedAd) {
//"onVideoAdComplete",视频播放完成

                }
            };
            feedAd.setVideoAdListener(videoAdListener);
            TTNativeAd.AdInteractionListener feedListener = new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                }
                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                 //自定义的view 点击
                }
                @Override
                public void onAdShow(TTNativeAd ad) {

                }
            };
            // parent and the ad's view are registered with feedListener before the view is
            // attached below.
            feedAd.registerViewForInteraction(parent, feedAd.getAdView(), feedListener);

            //下载类型广告设置activity
            if (feedAd.getInteractionType() == 4) {
                feedAd.setActivityForDownloadApp(activity);
                //设置下载监听
                feedAd.setDownloadListener(new TTDownLoadListener(activity));
            }
            final View video = feedAd.getAdView();
            // Posted so it runs after parent has been laid out and has a width; the new height
            // keeps the ad's aspect ratio. Example: a width of 1080 and a 1280×720 ad give 1080 /
            // (1280/720.0) = 607.5, truncated to 607. An ad height of 0 makes the ratio Infinity
            // and the new height 0.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    int width = parent.getWidth();
                    int videoWidth = feedAd.getAdViewWidth();
                    int videoHeight = feedAd.getAdViewHeight();
                    UIUtils.setViewSize(parent, width, (int) (width / ((double) videoWidth / videoHeight)));
                }
            });
            if (video != null) {
                // Added only when the view is unattached, so parent is not emptied when the view
                // is already inside it.
                if (video.getParent() == null) {
                    parent.removeAllViews();
                    parent.addView(video);
                }
            }
        } else if (cacheModel.getAdType() ==  AdType.GDT_CUSTOMER) {
           //gdt 广告
            if(cacheModel instanceof GDTNativeUnifiedAD) {
                NativeUnifiedADData unifiedAD = (NativeUnifiedADData) cacheModel.getAd();
                // A pattern type 2 ad is shown only after its video is cached. If caching fails,
                // nothing is shown and the callback is not called.
                if (unifiedAD.getAdPatternType() == 2) { // 视频广告进行预加载
                    unifiedAD.preloadVideo(new VideoPreloadListener() {
                        @Override
                        public void onVideoCached() {
                            ((GDTNativeUnifiedAD) cacheModel).showAd(parent, activity, customerAdCallback);
                        }

                        @Override
                        public void onVideoCacheFailed(int errorCode, String msg) {

                        }
                    });
                } else {
                    ((GDTNativeUnifiedAD) cacheModel).showAd(parent, activity, customerAdCallback);
                }
            } else {
                // A GDT_CUSTOMER model of another class is dismissed through the callback.
                customerAdCallback.dismissAD();
            }
        } else if (cacheModel.getAdType() ==  AdType.KS_CUSTOMER_VIDEO) {
            //ks 广告 ltk_video_item
            KsNativeAd ksNativeAd = (KsNativeAd) cacheModel.getAd();
            //移除掉之前展示的广告
            parent.removeAllViews();
            // Only material type 1 gets a view. For any other type parent stays empty, because it
            // was already cleared above.
            View adView = null;
            if (ksNativeAd.getMaterialType() == 1) {
                adView = KSCustomerAd.getInstance().getVideoItemView(parent,ksNativeAd, activity,customerAdCallback);
            }
            if(adView != null) {
                if (adView.getParent() == null) {
                    parent.setVisibility(View.VISIBLE);
                    parent.addView(adView);
                }
            }
        }
    }

    /**
     * 释放原生、banner 广告
     *  Receiver not registered: com.bytedance.sdk.openadsdk.core.bannerexpress.TTRoundRectImageVi
     * @param adCacheModel
     */
    public static void destoryTTNativeExpressAd(AdCacheModel adCacheModel) {
        // Releases SDK objects for static and banner models, and the model must be non-null. An
        // exception from the TT express destroy is only logged. TT banners destroy every non-null
        // ad in their list, not only the first one that was shown.
        if (adCacheModel.getAdType() == AdType.TT_NATIVE_EXPRESS) {
            if (adCacheModel.getAd() instanceof TTNativeExpressAd) {
                LogUtil.langGe("adCacheModel  destory " + adCacheModel.hashCode());
                TTNativeExpressAd expressAd = (TTNativeExpressAd) adCacheModel.getAd();
                try {
                    expressAd.destroy();
                } catch (Exception e) {
                    LogUtil.langGe("TT crash  Receiver not registered");
                }
            }
        } else if (adCacheModel.getAdType() == AdType.GDT_NATIVE) {
            //销毁gdt 广告
            if (adCacheModel instanceof GDTNativeExpressADPack) {
                GDTNativeExpressADPack adPack = (GDTNativeExpressADPack) adCacheModel;
                if (adPack.getAd() instanceof NativeExpressADView) {
                    ((NativeExpressADView) adPack.getAd()).destroy();
                }
            }
        }  else if (adCacheModel.getAdType() ==  AdType.TT_BANNER && adCacheModel.getAdLists() != null) {
            List<TTNativeExpressAd> data = adCacheModel.getAdLists();
            for (TTNativeExpressAd ad : data) {
                if (ad != null) {
                    ad.destroy();
                }
            }
        } else if (adCacheModel.getAdType() == AdType.GDT_BANNER) {
            //销毁gdt banner 广告
            if (adCacheModel instanceof GDTBannerAdPack) {
                UnifiedBannerView bannerView = (UnifiedBannerView) adCacheModel.getAd();
                if (bannerView != null) {
                    bannerView.destroy();
                }
            }
        }
    }

    /**
     * 释放插屏广告，只处理 GDT
     */
    public static void destoryInteractionAd(AdCacheModel cacheModel) {
        // Only GDT interstitials are released: the ad is closed, then destroyed. A null model or
        // ad returns at once, and every other type is left as is.
        if (cacheModel == null || cacheModel.getAd() == null) {
            return;
        } else if (cacheModel.getAdType() == AdType.TT_INTER_ACTION) {
        } else if (cacheModel.getAdType() == AdType.GDT_CHA_PING_2) {
            UnifiedInterstitialAD ad = (UnifiedInterstitialAD) cacheModel.getAd();
            ad.close();
            ad.destroy();
        }
    }

    /**
     * Asks KS to show the splash mini window inside rect if its SDK decides it is needed. Every
     * listener method is empty, so no events reach the app. ksCacheModel must be non-null, and
     * models not holding a KsSplashScreenAd are ignored.
     */
    public static void showKsMiniWindow(AdCacheModel ksCacheModel,Activity activity, Rect rect) {
        //开始启动 ks迷你窗
        if (ksCacheModel.getAd() instanceof KsSplashScreenAd) {
            KsSplashScreenAd ksSplashScreenAd = (KsSplashScreenAd) ksCacheModel.getAd();
            ksSplashScreenAd.showSplashMiniWindowIfNeeded(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                @Override
                public void onAdClicked() {

                }
                @Override
                public void onDownloadTipsDialogDismiss() {

                }
                @Override
                public void onAdShowError(int i, String s) {

                }
                @Override
                public void onAdShowStart() {
                }
                @Override
                public void onSkippedAd() {
  
                }
                @Override
                public void onDownloadTipsDialogCancel() {

                }
                @Override
                public void onDownloadTipsDialogShow() {

                }
                @Override
                public void onAdShowEnd() {

                }
            },rect);
        }
    }

    /**
     * 类似 视频曝光 上报那种逻辑
     * @param codeId
     */
    public static void ReportAdExposure(String codeId, int inventoryType) {
        // Compresses the code id with GzipSaltUtils and sends it with the inventory type: 1 video,
        // 2 splash, 3 static, 4 interstitial and 5 banner in this file's calls. Success is only
        // logged. Failure only sets a display message and does not call super.onFailure.
        String gzip = GzipSaltUtils.compress(codeId);

        LoaderUser.getInstance().reportCacheAdExposure(""+gzip,inventoryType)
                .subscribe(new ResponseObserver<BaseResponse>(new CompositeDisposable()) {

                    @Override
                    public void onSuccess(BaseResponse bean) {
                        LogUtil.langGe("广告曝光上报成功"+codeId);
                    }
                    @Override
                    public void onFailure(ApiException apiException) {
                        apiException.setDisplayMessage("CacheExposureError");
                    }
                });
    }
    /**
     * 视频广告  点击和展示是单独上报
     */
    public static void reportAdShowAndClick(int action, int sdk, int inventory) {
        // Reports a show (action 0) or a click (action 1) for an SDK and inventory. Nothing is
        // sent, and no click flag is cleared, unless AdContants.isOpenLog() is true. A show report
        // first clears the click flag for inventory 3, 4 or 1, so the next click there is reported
        // again.
        if (!AdContants.isOpenLog()) {
            return;
        }
        if(action == 0 && (inventory == 3)){
            IsClickStaticAd = false;
        }else if(action == 0 && (inventory == 4)){
            IsClickInterAd = false;
        }else if(action == 0 && (inventory == 1)){
            IsClickVideoAd = false;
        }
        // The server answers with a number that is truncated to int and stored as the not-cache
        // value for the same inventory. Example: a body of 2.7 for inventory 4 stores 2 through
        // setNotCacheInterSdk. Inventories other than 1, 3 and 4 store nothing.
        LoaderUser.getInstance().reportVideoClickOrExpose(action, sdk,inventory)
            .subscribe(new ResponseObserver<Response<Double>>(new CompositeDisposable()) {
                @Override
                public void onSuccess(Response<Double> response) {
                    if(response != null){
                        // A null body throws inside this try, so it is reported to the crash
                        // reporter instead of escaping the observer.
                        try {
                            Double count = response.body();
                            int notCache = count.intValue();
                            if (inventory == 3) {
                                AdContants.setNotCacheStaticSdk(notCache);
                            } else if (inventory == 4) {
                                AdContants.setNotCacheInterSdk(notCache);
                            } else if (inventory == 1) {
                                AdContants.setNotCacheSdk(notCache);
                            }
                        } catch (Exception throwable) {
                            UIUtils.reportBugly("Unity notCacheSDK 解析出错 " + throwable.getMessage());
                        }
                    }
                }
                @Override
                public void onFailure(ApiException exception) {
                    super.onFailure(exception);
                }
            });
    }

}
