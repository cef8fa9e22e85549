/*
 * Wraps one interstitial ad from the UnifiedInterstitialAD SDK and carries it through loading and
 * showing. The constructor picks an activity, builds the ad with an event listener, applies video
 * options, calls loadAD() and stores the ad in the cache model through setAd. Load results go to
 * the LoadAdCallBack passed in: onADReceive hands over this pack, and onNoAD reports and records
 * the error, then destroys the ad. Show-phase events (open, close, render failure, video error) go
 * to a ShowInterActionCallback. That callback is attached later with setPlayVideoCallback, so the
 * listener reads it from a field.
 */
package com.torvoro.baselibrary.ad.gdt;

import android.app.Activity;

import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.cache.InteractionCacheManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.impls.ShowInterActionCallback;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.actv.ActivityManagerUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GDTUnifiedInterstitialADPack extends AdCacheModel<UnifiedInterstitialAD> {

    /**
     * Set only in onNoAD; setPlayVideoCallback reads it to fail a callback registered after
     * loading has already failed.
     */
    private AdError error; //广告加载失败error
    /**
     * Null until setPlayVideoCallback runs; every forwarding site null-checks it, so show-phase
     * events that arrive before registration are dropped.
     */
    private ShowInterActionCallback interActionCallback; //播放插播广告回调callback
    /**
     * True after onADReceive, reset to false in onNoAD; paired with error to tell "failed" from
     * "still loading".
     */
    private boolean isLoadSuccess = false; //是否广告加载成功
    /**
     * Kept locally for the exposure report in onADOpened, alongside the base model's setCodeId.
     */
    private String codeID = ""; //广告 code id
    private UnifiedInterstitialAD uad = null;//插屏广告对象
    public GDTUnifiedInterstitialADPack(AdModel adModel, final LoadAdCallBack callBack) {
        super((UnifiedInterstitialAD) null);
        try {
            // Prefers the main activity and falls back to the current one; the SDK object is bound
            // to whichever is chosen.
            Activity currentActivity = ActivityManagerUtil.getInstance().getMainActivity();
            if (currentActivity == null){
               currentActivity = ActivityManagerUtil.getInstance().getCurrentActivityWeakRef();
            }
            // With no usable activity the load fails at once and no ad object is created, so the
            // base model's ad stays null.
            if (currentActivity == null || currentActivity.isFinishing()){
                callBack.loadADFail("GDTUnifiedInterstitialADPack 中 当前 activity is finish");
                return;
            }
            LogUtil.langGe("当前请求 gdt 插屏 使用的 activity " + currentActivity.getClass().getSimpleName());
            setCodeId(adModel.data.codeId);
            setAdType(AdType.GDT_CHA_PING_2);
            codeID = adModel.data.codeId;
            uad = new UnifiedInterstitialAD(currentActivity, adModel.data.codeId, new UnifiedInterstitialADListener() {

                @Override
                public void onADReceive() {
                    // The flag is set before the load callback runs, so a setPlayVideoCallback
                    // made from inside loadADSuccess already sees a successful load.
                    isLoadSuccess = true;
                    LogUtil.langGe("插屏半屏广告加载完毕，此回调后才可以调用 show 方法");
                    if (null != callBack) callBack.loadADSuccess(GDTUnifiedInterstitialADPack.this);
                    // 2 为视频类型广告
                    if(uad.getAdPatternType() == 2) {
                        // A media listener is attached only to video-pattern ads; of its events
                        // only onVideoError is forwarded, as a "code#message" failure.
                        uad.setMediaListener(new UnifiedInterstitialMediaListener() {
                            @Override
                            public void onVideoInit() {
                                //视频素材初始化完成，本回调不是必须关注的，可以忽略。
                            }

                            @Override
                            public void onVideoLoading() {
                                //视频素材加载完成，本回调不是必须关注的，可以忽略。
                            }

                            @Override
                            public void onVideoReady(long l) {
                                // 视频资源加载完成，在此时开始 loading 是最佳时机
                            }

                            @Override
                            public void onVideoStart() {
                                //视频播放开始
                            }

                            @Override
                            public void onVideoPause() {
                                //视频播放暂停
                            }

                            @Override
                            public void onVideoComplete() {
                                //视频播放完毕
                            }

                            @Override
                            public void onVideoError(AdError adError) {
                                //视频播放失败
                                if (interActionCallback != null) interActionCallback.showInterActionFail(adError.getErrorCode() + "#" +adError.getErrorMsg());
                            }

                            @Override
                            public void onVideoPageOpen() {
                                //视频页面展开
                            }

                            @Override
                            public void onVideoPageClose() {
                                //视频页面关闭
                            }
                        });
                    }
                }

                @Override
                public void onVideoCached() {
                    //视频 缓存成功
                    LogUtil.langGe("插屏  插屏半屏视频广告，视频素材下载完成");
                }

                @Override
                public void onNoAD(AdError adError) {
                    LogUtil.langGe("插屏 广告加载失败" + adError.getErrorCode());
                    isLoadSuccess = false;
                    error = adError;
                    //上报错误码
                    InteractionCacheManager.getInstance().ReportInterAdErrorCode(GDTAdManagerHolder.GetGDTAdErrorCode(adError), adModel.data.codeId, false);
                    if (callBack != null) callBack.loadADFail(adError.getErrorCode() + "#" + adError.getErrorMsg());
                    // Destroying the SDK object and clearing the model's ad keeps a failed load
                    // from being served from the cache.
                    if (uad != null) uad.destroy();
                    setAd(null);
                }

                @Override
                public void onADOpened() {
                    //广告展示
                    LogUtil.langGe("插屏  插屏半屏广告展开时回调");
                    // 曝光上报
                    AdSDK.ReportAdExposure(codeID, 4);
                    // The first argument is 0 here, on open, and 1 in onADClicked; the last
                    // argument is 4 at both sites and in the exposure report.
                    AdSDK.reportAdShowAndClick(0, AdType.GDT_SDK_TYPE, 4);
                    //广告展示
                    if (interActionCallback != null) interActionCallback.showInerActionAd();
                }

                @Override
                public void onADExposure() {
                    LogUtil.langGe("插屏  插屏半屏广告曝光时回调");
                }

                @Override
                public void onADClicked() {
                    LogUtil.langGe("插屏  插屏半屏广告点击时回调");
                    // The static AdSDK.IsClickInterAd flag lets only the first click, made while
                    // it is false, be reported; later clicks just log.
                    if (!AdSDK.IsClickInterAd) {
                        AdSDK.IsClickInterAd = true;
                        AdSDK.reportAdShowAndClick(1, AdType.GDT_SDK_TYPE, 4);
                    }
                }

                @Override
                public void onADLeftApplication() {
                    LogUtil.langGe("插屏  插屏半屏广告点击离开应用时回调");
                }

                @Override
                public void onADClosed() {
                    LogUtil.langGe("插屏  插屏半屏广告关闭时回调");
                    if (interActionCallback != null) interActionCallback.onADClosed();
                }

                @Override
                public void onRenderSuccess() {
                }

                @Override
                public void onRenderFail() {
                    // A render failure is passed to the show callback as a show failure with a
                    // fixed message.
                    if (interActionCallback != null) interActionCallback.showInterActionFail("GDT 渲染失败");
                }

            }, (Map) null);

            // Video options are applied to uad before loadAD() at 176; autoplay is not muted.
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(1);
            builder.setAutoPlayMuted(false);
            uad.setVideoOption(builder.build());
            uad.setMaxVideoDuration(61);
            uad.setVideoPlayPolicy(1);
            uad.loadAD();
            // Stores the ad in the base model so cache users can get it; onNoAD clears it again
            // with setAd(null).
            setAd(uad);
        } catch (Exception e) {
            // Any exception during setup fails the load through the same callback and also sends
            // the message to crash reporting.
            callBack.loadADFail("GDTUnifiedInterstitialADPack init 出现异常");
            UIUtils.reportBugly("张三 GDTUnifiedInterstitialADPack init error  " + e.getMessage());
        }
    }

    /**
     * 设置 PlayVideo  callback
     * @param playCallback ShowInterActionCallback
     */
    public void setPlayVideoCallback(ShowInterActionCallback playCallback){
        // If the load has already failed, the new callback receives showInterActionFail with the
        // stored message at once and is still kept. If loading is pending, error is null and
        // nothing fires now; a later onNoAD reports only to the load callback, not to this one.
        if (!isLoadSuccess && error != null){
            playCallback.showInterActionFail(error.getErrorMsg());
        }
        interActionCallback = playCallback;
    }
}
