/*
 * Loads ads from the bytedance openadsdk for one AdModel configuration and delivers each result to
 * a LoadAdCallBack wrapped in an AdCacheModel. The constructor gets the shared TTAdManager from
 * TTAdManagerHolder and creates a TTAdNative, so any load method can be called right after
 * construction. Each loader builds an AdSlot from adConfig.data.codeId and makes one asynchronous
 * request. On failure most loaders first report the code to the matching cache manager, then pass
 * text to loadADFail. On success the ad or list is wrapped with its AdType and codeId, and some
 * loaders also add a load timestamp and level.
 */
package com.torvoro.baselibrary.ad.tt;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.cache.AdCacheManagerPlus;
import com.torvoro.baselibrary.ad.cache.BannerCacheManager;
import com.torvoro.baselibrary.ad.cache.InteractionCacheManager;
import com.torvoro.baselibrary.ad.cache.SplashCacheManager;
import com.torvoro.baselibrary.ad.cache.StaticCacheManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.UIUtils;

import java.util.List;

/**
 * 穿山甲广告加载工具类
 */
class TT {

    /**
     * Static, so it is shared by every TT instance. When it is true, the next init asks the
     * manager for permissions and clears the flag, so the request runs once per set.
     */
    private static boolean sInit;

    /**
     * Created once per instance in setAppId and used by every load method.
     */
    private TTAdNative ttAdNative;
    private TTAdManager ttAdManager;

    /**
     * Every loader reads adConfig.data.codeId, so data has to be non-null before any load method
     * is called.
     */
    private AdModel adConfig;

    /**
     * Built on the first reward request and reused afterwards, so the adId argument only matters
     * the first time. That is consistent because the only caller always passes
     * adConfig.data.codeId.
     */
    private AdSlot adSlotRewardVideoAd;

    public TT(@NonNull AdModel adConfig) {
        this.adConfig = adConfig;
        setAppId();
    }

    private void setAppId() {
        // The order matters: init has to set ttAdManager before createAdNative can be called on it
        // below.
        if (ttAdManager == null) {
            init(BaseApplication.instance());
        }
        if (ttAdNative == null) {
            ttAdNative = ttAdManager.createAdNative(BaseApplication.instance());
        }
    }

    /**
     * Any exception from the holder or the permission request is caught, printed and reported
     * through UIUtils.reportBugly with its message, so init itself never throws to the
     * constructor.
     */
    private synchronized void init(Context context) {
        try {
            ttAdManager = TTAdManagerHolder.get();
            if (sInit) {
                ttAdManager.requestPermissionIfNecessary(context);
                sInit = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            UIUtils.reportBugly("李明 TT init " + e.getMessage());
        }
    }

    /**
     * 加载激励视频广告
     */
    protected void loadRewardVideoAdLang(final LoadAdCallBack<TTRewardVideoAd> adCallBack) {
        final String adId = adConfig.data.codeId;
        // Only this loader checks the code id. A null or empty id fails immediately through the
        // callback, and no request is made.
        if (TextUtils.isEmpty(adId)) {
            if (adCallBack != null) {
                adCallBack.loadADFail("广告配置数据错误");
            }
            return;
        }

        ttAdNative.loadRewardVideoAd(getAdSlotRewardVideoAd(adId), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                // The numeric code is turned into a string before it goes to the video cache
                // manager.
                AdCacheManagerPlus.getInstance().ReportVideoAdErrorCode(i + "", adId, false);

                if (adCallBack != null) {
                    // Failure text joins the code and the message with '#'; for example,
                    // onError(5, "no ad") gives "5#no ad".
                    adCallBack.loadADFail(i + "#" + s);
                }
            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {


                // A null ad or a null callback is silently dropped: nothing is reported and the
                // callback is never called.
                if (adCallBack != null && ttRewardVideoAd != null) {
                    LogUtil.langGe("TT Video Data " + ttRewardVideoAd.getMediaExtraInfo().get("request_id"));

                    // Besides the ad, the wrapper records the code id, the load time in
                    // milliseconds and adConfig.currentLevel.
                    AdCacheModel<TTRewardVideoAd> cacheData = new AdCacheModel<>(ttRewardVideoAd);
                    cacheData.setCodeId(adConfig.data.codeId);
                    cacheData.setCurrentTime(System.currentTimeMillis());
                    cacheData.setAdType(AdType.TT_REWARD);
                    cacheData.setCurrentLevel(adConfig.currentLevel);
                    adCallBack.loadADSuccess(cacheData);
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }
        });
    }

    private AdSlot getAdSlotRewardVideoAd(String adId) {
        if (adSlotRewardVideoAd == null) {
            // A TT_REWARD config asks for an express view of fixed dp size. Any other ad type asks
            // instead for an image sized to the full screen from UIUtils.
            if (adConfig != null && adConfig.data.adType == AdType.TT_REWARD) {
                adSlotRewardVideoAd = new AdSlot.Builder()
                        .setCodeId(adId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(100, 100) //期望模板广告view的size,单位dp
                        .setUserID("")      //用户id
                        .setOrientation(1)//期望视频的播放方向
                        .build();
            } else {
                adSlotRewardVideoAd = new AdSlot.Builder()
                        .setCodeId(adId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setImageAcceptedSize(UIUtils.getScreenWidth(), UIUtils.getScreenHeight())
                        .setUserID("")      //用户id
                        .setOrientation(1)//期望视频的播放方向
                        .build();
            }
        }
        return adSlotRewardVideoAd;
    }


    /**
     * 加载开屏广告
     */
    protected void loadSplashLang(final LoadAdCallBack adCallBack) {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.data.codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(UIUtils.getScreenWidth(), UIUtils.getScreenHeight())
                .setAdCount(1)
                .build();

        // 2500 is passed as the last argument of the splash request and acts as its load timeout.
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                SplashCacheManager.getInstance().ReportSplashAdErrorCode(i + "", adConfig.data.codeId, false);

                if (adCallBack != null) {
                    adCallBack.loadADFail(i + "#" + s);
                }
            }

            @Override
            public void onTimeout() {
                // A timeout reports code 0 as "0# Time out" and, unlike onError, does not go to
                // SplashCacheManager.
                if (adCallBack != null) {
                    adCallBack.loadADFail("0# Time out");
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // Neither the ad nor the timestamp is checked here: the splash ad is wrapped even
                // if null, and no time or level is set.
                if (adCallBack != null) {
                    AdCacheModel<TTSplashAd> cacheData = new AdCacheModel<>(ttSplashAd);
                    cacheData.setAdType(AdType.TT_SPLASH);
                    cacheData.setCodeId(adConfig.data.codeId);
                    adCallBack.loadADSuccess(cacheData);
                }
            }

        }, 2500);
    }


    /**
     * 加载原生信息流广告
     */
    @Deprecated
    protected void loadNativeFeedAdLang(final LoadAdCallBack adCallBack) {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.data.codeId)
                .setImageAcceptedSize(UIUtils.dip2px(300), UIUtils.dip2px(200))
                .setAdCount(1)
                .build();

        //请求广告
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

            @Override
            public void onError(int i, String s) {
                StaticCacheManager.getInstance().ReportStaticAdErrorCode(i + "", adConfig.data.codeId, false);

                if (adCallBack != null) {
                    // Only the message is passed, so unlike the newer loaders the failure text has
                    // no "code#" prefix.
                    adCallBack.loadADFail(s);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (adCallBack != null) {
                    // The whole returned list is wrapped, not a single ad.
                    AdCacheModel<TTFeedAd> cacheData = new AdCacheModel<>(list);
                    cacheData.setAdType(AdType.TT_FEED);
                    cacheData.setCodeId(adConfig.data.codeId);
                    adCallBack.loadADSuccess(cacheData);
                }
            }

        });
    }


    @Deprecated
    protected void loadNativeAdLang(final LoadAdCallBack adCallBack) {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.data.codeId)
                .setImageAcceptedSize(UIUtils.dip2px(300), UIUtils.dip2px(200))
                .setNativeAdType(1) //原生广告类型
                .setAdCount(1)
                .build();

        ttAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int i, String s) {

                StaticCacheManager.getInstance().ReportStaticAdErrorCode(i + "", adConfig.data.codeId, false);

                if (adCallBack != null) {
                    adCallBack.loadADFail(s);
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                if (adCallBack != null) {
                    AdCacheModel<TTNativeAd> cacheData = new AdCacheModel<>(list);
                    cacheData.setAdType(AdType.TT_NATIVE);
                    cacheData.setCodeId(adConfig.data.codeId);
                    adCallBack.loadADSuccess(cacheData);
                }
            }
        });
    }


    /**
     * 加载原生(静态)广告
     */
    protected void loadNativeExpressAdLang(final LoadAdCallBack callBack) {
        // The width is the screen width in dp minus 60; for example, a 360 dp screen gives 300.
        // The height is passed as 0, so only the width is constrained.
        float width = UIUtils.getScreenWidthDp(BaseApplication.instance()) - 60f;
        LogUtil.langGe("static ad width :" + width);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.data.codeId)
                .setImageAcceptedSize(640, 320)
                .setExpressViewAcceptedSize(width, 0)
                .setAdCount(1)
                .build();

        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                StaticCacheManager.getInstance().ReportStaticAdErrorCode(code + "", adConfig.data.codeId, false);

                if (callBack != null) {
                    callBack.loadADFail(code + "#" + message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad is wrapped. An empty list produces no callback at all, neither
                // success nor failure.
                if (callBack != null && ads.size() > 0) {
                    AdCacheModel<TTNativeExpressAd> cacheData = new AdCacheModel<TTNativeExpressAd>(ads.get(0));
                    cacheData.setAdType(AdType.TT_NATIVE_EXPRESS);
                    cacheData.setCodeId(adConfig.data.codeId);
                    cacheData.setCurrentTime(System.currentTimeMillis());
                    cacheData.setCurrentLevel(adConfig.currentLevel);
                    callBack.loadADSuccess(cacheData);
                }
            }
        });
    }

    /**
     * 加载插屏(全屏视频)广告
     */
    protected void loadInterActionAdLang(final LoadAdCallBack callBack) {
        float width = UIUtils.getScreenWidthDp(BaseApplication.instance()) - 60f;
        // The height is 1.5 times the width, giving a 2:3 portrait box; for example, a width of
        // 300 dp gives a height of 450 dp.
        float height = width / 2 * 3;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.data.codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setOrientation(1)//期望视频的播放方向
                .setExpressViewAcceptedSize(width, height)
                .build();

        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.langGe("TT Inter Action error  " + code);
                InteractionCacheManager.getInstance().ReportInterAdErrorCode(code + "", adConfig.data.codeId, false);

                if (callBack != null) {
                    callBack.loadADFail(code + "#" + message);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                if (callBack != null) {
                    AdCacheModel<TTFullScreenVideoAd> cacheData = new AdCacheModel<>(ttFullScreenVideoAd);
                    cacheData.setAdType(AdType.TT_INTER_ACTION);
                    cacheData.setCodeId(adConfig.data.codeId);
                    callBack.loadADSuccess(cacheData);
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        });

    }


    /**
     * 加载Banner广告
     */
    public void loadBannerAdLang(final LoadAdCallBack callBack) {
        float screenWidth = UIUtils.getScreenWidthDp(BaseApplication.instance());
        // The height is the width divided by 6.4, a 640:100 strip; for example, a 360 dp width
        // gives 56.25 dp.
        float height = screenWidth / 6.4f;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.data.codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(screenWidth, height)
                .build();

        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.langGe("TT banner error  " + code);
                BannerCacheManager.getInstance().ReportBannerAdErrorCode(code + "", adConfig.data.codeId, false);

                if (callBack != null) {
                    callBack.loadADFail(code + "#" + message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (callBack != null) {
                    // The whole list is wrapped without an emptiness check, so an empty result
                    // still reaches loadADSuccess.
                    AdCacheModel<TTNativeExpressAd> cacheData = new AdCacheModel<>(ads);
                    cacheData.setAdType(AdType.TT_BANNER);
                    cacheData.setCodeId(adConfig.data.codeId);
                    cacheData.setCurrentTime(System.currentTimeMillis());
                    callBack.loadADSuccess(cacheData);
                }
            }
        });
    }


    /**
     * 加载Customer广告
     */
    public void loadCustomerAdLang(final LoadAdCallBack callBack) {
        int screenWidth = UIUtils.getScreenWidth();
        // The height is the screen width times 1.78, truncated by the int cast; for example, a
        // width of 1080 gives 1922.
        int height = (int) (screenWidth * 1.78);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.data.codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(screenWidth, height)
                .build();

        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // This failure is only logged and passed to the callback; no cache manager is told
                // about it.
                LogUtil.langGe("TT customer error  " + code);

                if (callBack != null) {
                    callBack.loadADFail(code + "#" + message);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // Only the first feed ad is kept. A null or empty list produces no callback.
                if (callBack != null && ads != null && !ads.isEmpty()) {
                    AdCacheModel<TTFeedAd> cacheData = new AdCacheModel<>(ads.get(0));
                    cacheData.setAdType(AdType.TT_CUSTOMER_FEED);
                    cacheData.setCodeId(adConfig.data.codeId);
                    cacheData.setCurrentTime(System.currentTimeMillis());
                    callBack.loadADSuccess(cacheData);
                }
            }
        });
    }


    /**
     * 加载Draw广告
     */
    public void loadDrawAdLang(final LoadAdCallBack callBack) {
        float screenWidth = UIUtils.getScreenWidthDp(BaseApplication.instance());
        // The real screen height is converted to dp, so the request asks for a full-screen view.
        float height = UIUtils.px2dip(UIUtils.getRealHeight(BaseApplication.instance()));
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.data.codeId)  //广告位ID
                .setAdCount(3)
                .setExpressViewAcceptedSize(screenWidth, height) //期望模板广告view的size,单位dp
                .build();

        ttAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.langGe("TT draw error  " + code);

                if (callBack != null) {
                    callBack.loadADFail(code + "#" + message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (callBack != null && ads != null && !ads.isEmpty()) {
                    // The whole list of up to three ads is passed on together in one wrapper.
                    AdCacheModel<TTNativeExpressAd> cacheData = new AdCacheModel<>(ads);
                    cacheData.setAdType(AdType.TT_DRAW);
                    cacheData.setCodeId(adConfig.data.codeId);
                    cacheData.setCurrentTime(System.currentTimeMillis());
                    callBack.loadADSuccess(cacheData);
                }
            }
        });
    }

}
