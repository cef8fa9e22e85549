/*
 * Sends draw ad requests to TTManager or KSManager according to sdkType and adType. Cached draw
 * ads are read from DrawCacheManager, and nothing new is loaded on a miss.
 */
package com.torvoro.baselibrary.ad;

import com.torvoro.baselibrary.ad.cache.DrawCacheManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.ks.KSManager;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.ad.tt.TTManager;

/***
 *  Draw 相关
 */
public class AdDrawUtils {
    public static void requestAdDrawCache(AdModel model, final LoadAdCallBack callBack) {
        // Null arguments return silently. A GDT model of type GDT_DRAW matches a branch that does
        // nothing, so its callback is never called. Any other unmatched pairing gets loadADFail.
        if (model != null && callBack != null && model.data != null) {
            if (model.sdkType == AdType.TT_SDK_TYPE && model.data.adType == AdType.TT_DRAW) {//TT广告
                TTManager.getInstance().loadDrawAd(model, callBack);
            } else if (model.sdkType == AdType.GDT_SDK_TYPE && model.data.adType == AdType.GDT_DRAW) {
                // 广点通 Draw 广告不做处理
            } else if (model.sdkType == AdType.KS_SDK_TYPE && model.data.adType == AdType.KS_DRAW) {//KS
                KSManager.getInstance().loadDrawAdLang(model, callBack);
            } else {
                callBack.loadADFail("广告配置数据错误");
            }
        }
    }

    public static void getDrawAd(final LoadAdCallBack callBack) {
        AdCacheModel adCacheModel = DrawCacheManager.getInstance().getDrawCache();
        // Either a single ad or a list in the cache counts as a hit. A miss only reports failure.
        if (adCacheModel != null && (adCacheModel.getAd() != null || adCacheModel.getAdLists() != null)) {
            callBack.loadADSuccess(adCacheModel);
        } else {
            callBack.loadADFail("fail");
        }
    }
}
