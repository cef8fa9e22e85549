/*
 * Fetches a GDT splash ad without showing it and relays its lifecycle to a ShowSplashCallback that
 * may be attached later. The constructor starts fetchAdOnly on a live activity. The listener
 * reports load success or failure to the LoadAdCallBack and forwards zoom-out, exposure,
 * dismissal, click and error events to the show callback once one is set. Each event also records
 * its kind in backType, and setShowSplashCallback replays that recorded event to a newly attached
 * callback.
 */
package com.torvoro.baselibrary.ad.gdt;

import android.app.Activity;
import android.os.SystemClock;

import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.cache.SplashCacheManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.impls.ShowSplashCallback;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.actv.ActivityManagerUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;

public class GDTSplashAdPack extends AdCacheModel {

    private boolean isLoadSuccess = false;
    private AdError error;
    private ShowSplashCallback gdtShowSplashCallback;
    /**
     * Holds only the latest event, so only one can be replayed: exposure (2) followed by a
     * countdown tick leaves 4, which is not replayed. Values 4, 5 and 6 mark tick, loaded and
     * present.
     */
    private int backType = -1;//0 点击；1 时间到了；2 曝光；3 出错；7 初始化异常
    private String codeID = "";

    /**
     * Unlike the reward pack, an exception here does not call loadADFail. It only sets backType to
     * 7, which becomes onError when the show callback is attached.
     */
    GDTSplashAdPack(AdModel adModel, final LoadAdCallBack loadCallBack) {
        super(null);
        try {
            Activity activity = ActivityManagerUtil.getInstance().getMainActivity();
            if(activity==null){
                activity = ActivityManagerUtil.getInstance().getCurrentActivityWeakRef();
            }
            if(activity!=null && !activity.isFinishing()){
                LogUtil.langGe("当前请求 gdt 激励视频 使用的 activity " + activity.getClass().getSimpleName());

                backType = -1;
                setCodeId(adModel.data.codeId);
                setAdType(AdType.GDT_SPLASH);
                error = null;
                codeID = adModel.data.codeId;
                SplashAD splashAD = new SplashAD(activity, adModel.data.codeId, new SplashADZoomOutListener() {

                    @Override
                    public void onZoomOut() {
                        if (gdtShowSplashCallback != null) {
                            gdtShowSplashCallback.onZoomOut();
                        }
                    }

                    @Override
                    public boolean isSupportZoomOut() {
                        return true;
                    }

                    // The end of zoom-out playback reaches the callback as onAdTimeOver, the same
                    // signal as a normal dismissal.
                    @Override
                    public void onZoomOutPlayFinish() {
                        LogUtil.langGe("开屏V+的视频播放结束");
                        if (gdtShowSplashCallback != null) {
                            gdtShowSplashCallback.onAdTimeOver();
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        LogUtil.langGe("GDT  开屏广告加载失败  " + adError.getErrorMsg() + "  " + adError.getErrorCode());
                        backType = 3;
                        error = adError;
                        // Before onADLoaded this is a load failure, reported to SplashCacheManager
                        // with the mapped GDT code and to loadADFail. After onADLoaded it goes to
                        // the show callback as "code#message".
                        if (isLoadSuccess) {
                            if (gdtShowSplashCallback != null) {
                                gdtShowSplashCallback.onError(adError.getErrorCode() + "#" + adError.getErrorMsg());
                            }
                        } else {
                            SplashCacheManager.getInstance().ReportSplashAdErrorCode(GDTAdManagerHolder.GetGDTAdErrorCode(adError), adModel.data.codeId,false);
                            if (loadCallBack != null) {
                                loadCallBack.loadADFail(adError.getErrorCode() + "#" + adError.getErrorMsg());
                            }
                        }
                    }

                    @Override
                    public void onADExposure() {
                        LogUtil.langGe("GDT 开屏广告曝光时调用");
                        backType = 2;
                        AdSDK.ReportAdExposure(codeID, 2);
                        if (gdtShowSplashCallback != null) {
                            gdtShowSplashCallback.onAdShow();
                        }
                    }

                    @Override
                    public void onADTick(long l) {
                        LogUtil.langGe("GDT 开屏倒计时回调，返回广告还将被展示的剩余时间 " + l);
                        // Overwrites backType on every tick, which replaces any earlier exposure
                        // for replay purposes.
                        backType = 4;
                    }

                    @Override
                    public void onADLoaded(long expireTimestamp) {
                        LogUtil.langGe("GDT 开屏广告加载成功的回调 " + SystemClock.elapsedRealtime() + "   " + expireTimestamp);
                        isLoadSuccess = true;
                        backType = 5;
                        if (loadCallBack != null) {
                            loadCallBack.loadADSuccess(GDTSplashAdPack.this);
                        }
                    }

                    @Override
                    public void onADPresent() {
                        LogUtil.langGe("GDT 开屏广告成功展示时调用");
                        backType = 6;
                    }

                    @Override
                    public void onADDismissed() {
                        LogUtil.langGe("GDT 开屏广告关闭时调用，可能是用户关闭或者展示时间到");
                        backType = 1;
                        if (gdtShowSplashCallback != null) {
                            gdtShowSplashCallback.onAdTimeOver();
                        }
                    }

                    @Override
                    public void onADClicked() {
                        LogUtil.langGe("GDT 开屏广告被点击时调用");
                        backType = 0;
                        if (gdtShowSplashCallback != null) {
                            gdtShowSplashCallback.onAdClicked(null, 0);
                        }
                    }

                });
                setAd(splashAD);
                // fetchAdOnly loads without displaying, which is why the SplashAD is kept with
                // setAd.
                splashAD.fetchAdOnly();
            } else {
                loadCallBack.loadADFail("GDTRewardVideoADPack 中 当前 activity is finish");
            }
        } catch (Exception e) {
            backType = 7;
            UIUtils.reportBugly("王小明 GDTNativeExpressADPack init error  " + e.getMessage());
        }
    }

    /**
     * Stores the callback, then replays the recorded event. For example, a click before attachment
     * leaves backType at 0, so the new callback gets onAdClicked(null, 0) at once. Case 3 replays
     * the message only, and only when error is set; -1, 4, 5 and 6 replay nothing.
     */
    public void setShowSplashCallback(ShowSplashCallback gdtShowSplashCallback) {

        this.gdtShowSplashCallback = gdtShowSplashCallback;
        if (backType >= 0) {
            switch (backType) {
                case 0:
                    gdtShowSplashCallback.onAdClicked(null,0);
                    break;
                case 1:
                    gdtShowSplashCallback.onAdTimeOver();
                    break;
                case 2:
                    gdtShowSplashCallback.onAdShow();
                    break;
                case 3:
                    if (error != null) {
                        gdtShowSplashCallback.onError(error.getErrorMsg());
                    }
                    break;
                case 7:
                    gdtShowSplashCallback.onError("GDTSplashAdPack init 异常");
                    break;
            }
        }
    }
}
