package com.torvoro.baselibrary.ad.impls;

import com.torvoro.baselibrary.ad.model.AdCacheModel;

/**
 * GDTUnifiedInterstitialADPack calls showInerActionAd when the ad opens and onADClosed when it
 * closes. showInterActionFail covers load, video or render failures.
 */
public interface ShowInterActionCallback {

    /**
     * 插屏广告 加载成功，去show
     * @param cacheModel AdCacheModel
     */
    void showInterAction(AdCacheModel cacheModel);

    /**
     * 展示事件
     */
    void showInerActionAd();

    /**
     * show 广告失败
     */
    void showInterActionFail(String error);

    /**
     * ad close
     */
    void onADClosed();

    /**
     * 广告跳过回调
     */
    void onAdSkip();
}
