/*
 * Loads one template native ad and tracks its render outcome, so a display callback can attach
 * before or after rendering finishes. The constructor picks a live activity, configures video
 * options and requests one ad. The listener renders the first returned view, stores it as the ad
 * and reports the pack through the LoadAdCallBack. Render, click, close and late no-ad events then
 * go to the ShowStaticCallback set by setPlayVideoCallback, which first replays whatever state
 * isLoadSuccess, isRender and error already hold.
 */
package com.torvoro.baselibrary.ad.gdt;

import android.app.Activity;
import android.view.View;

import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.cache.StaticCacheManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.impls.ShowStaticCallback;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.actv.ActivityManagerUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GDTNativeExpressADPack extends AdCacheModel {

    private ShowStaticCallback staticCallback;
    private boolean isLoadSuccess = false;
    /**
     * Render state: 0 not started, 1 rendering, 2 rendered, 3 render failed. It is volatile so
     * setPlayVideoCallback sees the latest value written by the listener.
     */
    private volatile int isRender = 0;
    /**
     * Kept from onNoAD so that a callback attached after a failed load still receives the error
     * message.
     */
    private AdError error;
    private String codeID = "";

    public GDTNativeExpressADPack(final AdModel model, final LoadAdCallBack callBack) {
        super(null);

        try {
            setAdType(AdType.GDT_NATIVE);
            setCodeId(model.data.codeId);
            codeID = model.data.codeId;

            // Prefers the main activity and falls back to the current one. A missing or finishing
            // activity fails the load before any request is made.
            Activity activity = ActivityManagerUtil.getInstance().getMainActivity();
            if (activity == null) {
                activity = ActivityManagerUtil.getInstance().getCurrentActivityWeakRef();
            }
            if (activity == null || activity.isFinishing()) {
                callBack.loadADFail("GDTNativeExpressADPack 中 当前 activity is finish");
                return;
            }

            LogUtil.langGe("当前请求 gdt 原生广告（模板方式） 使用的 activity " + activity.getClass().getSimpleName());


            ADSize adSize = new ADSize(-1, -2);

            NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, adSize, model.data.codeId,
                    new NativeExpressAD.NativeExpressADListener() {
                        @Override
                        public void onADLoaded(List<NativeExpressADView> list) {

                            LogUtil.langGe("GDT 原生模板广告 数据加载成功");
                            isLoadSuccess = true;


                            // Only the first view is used, matching the single ad requested by
                            // loadAD(1). A null or empty list sets isLoadSuccess but reports
                            // neither success nor failure.
                            if (list != null && list.size() > 0) {
                                final NativeExpressADView adView = list.get(0);
                                // The state is set to 1 before render(), so a callback attached
                                // during rendering gets no early result and waits for
                                // onRenderSuccess or onRenderFail.
                                isRender = 1; //正在 render
                                adView.render();
                                if (callBack != null) {
                                    // setAd and loadADSuccess both depend on a non-null load
                                    // callback; without one the view is rendered but never stored.
                                    setAd(adView);
                                    callBack.loadADSuccess(GDTNativeExpressADPack.this);
                                }
                            }
                        }

                        @Override
                        public void onRenderFail(NativeExpressADView nativeExpressADView) {
                            LogUtil.langGe("GDT 原生模板广告  渲染广告失败");
                            // The failure is recorded before notifying, so a callback attached
                            // later replays it.
                            isRender = 3;
                            if (staticCallback != null) {
                                staticCallback.onRenderFail("渲染广告失败");
                            }
                        }

                        @Override
                        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                            LogUtil.langGe("GDT 原生模板广告 染广告成功");
                            isRender = 2;
                            if (staticCallback != null) {
                                // Unlike the replay in setPlayVideoCallback, the live path passes
                                // the view's measured width and height.
                                staticCallback.onRenderSuccess(nativeExpressADView,
                                        nativeExpressADView.getMeasuredWidth(),
                                        nativeExpressADView.getMeasuredHeight());
                            }
                        }

                        @Override
                        public void onADExposure(NativeExpressADView nativeExpressADView) {
                            LogUtil.langGe("GDT 原生模板广告  广告曝光");
                            AdSDK.ReportAdExposure(codeID, 3);
                            AdSDK.reportAdShowAndClick(0, AdType.GDT_SDK_TYPE, 3);
                        }

                        @Override
                        public void onADClicked(NativeExpressADView nativeExpressADView) {
                            LogUtil.langGe("GDT 原生模板广告 被点击");
                            // Through the shared static flag, only the first click is reported
                            // while the flag stays true. The display callback still gets every
                            // click.
                            if (!AdSDK.IsClickStaticAd) {
                                AdSDK.IsClickStaticAd = true;
                                AdSDK.reportAdShowAndClick(1, AdType.GDT_SDK_TYPE, 3);
                            }
                            if (staticCallback != null) {
                                staticCallback.onAdClicked(nativeExpressADView, 0);
                            }
                        }

                        @Override
                        public void onADClosed(NativeExpressADView nativeExpressADView) {

                            LogUtil.langGe("GDT 原生模板广告  广告被关闭");
                            if (staticCallback != null) {
                                staticCallback.onADClosed();
                            }
                        }

                        @Override
                        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                            LogUtil.langGe("GDT 原生模板广告  因为广告点击等原因离开当前 app 时调用");
                        }

                        @Override
                        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                            LogUtil.langGe("GDT 原生模板广告  广告展开遮盖时调用");
                        }

                        @Override
                        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                            LogUtil.langGe("GDT 原生模板广告 广告关闭遮盖时调用");

                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            LogUtil.langGe("GDT 原生模板广告  无广告填充 " + adError.getErrorCode() + "  " + adError.getErrorMsg());
                            // Stored so that a callback attached after a failed load can be given
                            // the message.
                            error = adError;
                            // 已加载成功时按渲染失败处理，错误码不上报
                            if (isLoadSuccess) {
                                // Setting isRender to 3 makes a callback attached later replay
                                // this as a failed render.
                                isRender = 3;
                                if (staticCallback != null) {
                                    staticCallback.onRenderFail(adError.getErrorCode() + "#" + adError.getErrorMsg());
                                }
                            } else {
                                // If no load has succeeded yet, the error code goes to the static
                                // cache manager and the caller gets the code and message joined by
                                // "#".
                                StaticCacheManager.getInstance().ReportStaticAdErrorCode(GDTAdManagerHolder.GetGDTAdErrorCode(adError), model.data.codeId, false);
                                if (callBack != null) {
                                    callBack.loadADFail(adError.getErrorCode() + "#" + adError.getErrorMsg());
                                }
                            }
                        }
                    });
            nativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(1).setAutoPlayMuted(false)
                    .build()); //视频播放参数
            nativeExpressAD.setMaxVideoDuration(61);  //视频播放相关设置
            nativeExpressAD.setVideoPlayPolicy(1);

            // 填写获取广告的数量
            // 调用 loadAD 函数，才能获取广告数据，然后通过回调返回
            nativeExpressAD.loadAD(1);
        } catch (Exception e) {
            // Setup exceptions become a load failure for the caller, and the exception message
            // goes to the error reporter.
            callBack.loadADFail("GDTNativeExpressADPack init 出现异常");
            UIUtils.reportBugly("张三 GDTNativeExpressADPack init error  " + e.getMessage());
        }


    }

    public void setPlayVideoCallback(ShowStaticCallback showStaticCallback) {


        // Replay rules: if the ad is loaded and rendered, the callback gets success with the
        // stored ad cast to View and zero sizes. If it is loaded and rendering failed, the
        // callback gets failure. If it is loaded but rendering has not finished or started, it
        // gets nothing now. If it is not loaded, it gets failure only when an error was stored.
        if (isLoadSuccess) {
            if (isRender == 2) {
                showStaticCallback.onRenderSuccess((View) getAd(), 0, 0);
            } else if (isRender == 3) {
                showStaticCallback.onRenderFail("渲染广告失败");
            }
        } else {
            if (error != null)
                showStaticCallback.onRenderFail(error.getErrorMsg());
        }


        // The callback is stored after the replay, so render results that arrive later reach it
        // through the listener.
        this.staticCallback = showStaticCallback;
    }
}
