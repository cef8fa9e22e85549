/*
 * Wraps one banner ad view as a cacheable ad model. The constructor picks a live activity, builds
 * the banner view with a listener and starts loading, and the listener reports load success or
 * failure to the LoadAdCallBack. A ShowStaticCallback attached later through setShowCallback first
 * gets the stored load result replayed, then receives close and click events from the same
 * listener. isLoadSuccess and showCallback are the state that the listener and setShowCallback
 * share.
 */
package com.torvoro.baselibrary.ad.gdt;

import android.app.Activity;

import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.cache.BannerCacheManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.impls.ShowStaticCallback;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.actv.ActivityManagerUtil;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class GDTBannerAdPack extends AdCacheModel {


    UnifiedBannerView bannerView;
    /**
     * Set only in onADReceive; setShowCallback reads it to choose between render success and
     * render failure.
     */
    private boolean isLoadSuccess = false;
    private String codeID = "";
    ShowStaticCallback showCallback;

    public GDTBannerAdPack(final AdModel model, final LoadAdCallBack callBack) {
        super(null);
        try {
            isLoadSuccess = false;
            setAdType(AdType.GDT_BANNER);
            setCodeId(model.data.codeId);
            codeID = model.data.codeId;

            // The main activity is preferred and the current activity from a weak reference is the
            // fallback. If neither is usable, the load fails at once without creating a view.
            Activity activity = ActivityManagerUtil.getInstance().getMainActivity();
            if (activity == null) {
                activity = ActivityManagerUtil.getInstance().getCurrentActivityWeakRef();
            }
            if (activity == null || activity.isFinishing()) {
                callBack.loadADFail("GDTBannerAdPack 中 当前 activity is finish");
                return;
            }


            LogUtil.langGe("当前请求 gdt Banner（模板方式） 使用的 activity " + activity.getClass().getSimpleName());

            bannerView = new UnifiedBannerView(activity, model.data.codeId, new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {

                    // The failed view is destroyed before the error is reported. The caller then
                    // receives the error as the code and message joined by "#".
                    bannerView.destroy();
                    BannerCacheManager.getInstance().ReportBannerAdErrorCode(GDTAdManagerHolder.GetGDTAdErrorCode(adError), model.data.codeId, false);
                    if (callBack != null) {
                        callBack.loadADFail(adError.getErrorCode() + "#" + adError.getErrorMsg());
                    }

                }

                @Override
                public void onADReceive() {
                    LogUtil.langGe("banner 广告加载成功回调");
                    isLoadSuccess = true;
                    if (callBack != null) {
                        // The pack passes itself rather than the view, so the caller gets the
                        // cacheable model whose ad the constructor set.
                        callBack.loadADSuccess(GDTBannerAdPack.this);
                    }
                }

                @Override
                public void onADExposure() {
                    AdSDK.ReportAdExposure(codeID, 5);
                    LogUtil.langGe("banner 当广告曝光时发起的回调");
                }

                @Override
                public void onADClosed() {
                    LogUtil.langGe("banner 当广告关闭时调用");
                    // showCallback stays null until setShowCallback runs, so close and click
                    // events before that are only logged.
                    if (showCallback != null) {
                        showCallback.onADClosed();
                    }
                }

                @Override
                public void onADClicked() {
                    LogUtil.langGe("banner 当广告点击时发起的回调");
                    if (showCallback != null) {
                        showCallback.onAdClicked(bannerView, 0);
                    }
                }

                @Override
                public void onADLeftApplication() {
                    LogUtil.langGe("banner 由于广告点击离开 APP 时调用");
                }

                @Override
                public void onADOpenOverlay() {
                    LogUtil.langGe("banner 当广告打开浮层时调用");
                }

                @Override
                public void onADCloseOverlay() {
                    LogUtil.langGe("banner 浮层关闭时调用");
                }

            });


            // The refresh setting is applied before loadAD starts the request.
            bannerView.setRefresh(0);
            bannerView.loadAD();

            // The view is stored as the ad whatever the outcome of the load turns out to be.
            setAd(bannerView);
        } catch (Exception e) {
            // Any exception during setup is turned into a load failure for the caller, and its
            // message is sent to the error reporter.
            callBack.loadADFail("GDTBannerAdPack init 出现异常");
            UIUtils.reportBugly("张三 GDTBannerAdPack init error  " + e.getMessage());
        }


    }

    public void setShowCallback(ShowStaticCallback showStaticCallback) {
        this.showCallback = showStaticCallback;

        // Replays the load outcome to the new callback. After a successful load it gets render
        // success with the banner view and zero sizes; otherwise it gets render failure.
        if (isLoadSuccess) {
            showStaticCallback.onRenderSuccess(bannerView, 0, 0);
        } else {
            showStaticCallback.onRenderFail("广点通 不会 缓存失败， 代码有问题");
        }
    }
}
