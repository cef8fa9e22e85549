/*
 * Sends splash ad loads to the TT, GDT or KS managers, and serves cached splash ads from
 * SplashCacheManager. requestAdSplashCache checks that the model's adType is the splash type for
 * its sdkType before loading. getSplashAd only reads the cache and never loads on a miss.
 */
package com.torvoro.baselibrary.ad;

import com.torvoro.baselibrary.ad.cache.SplashCacheManager;
import com.torvoro.baselibrary.ad.gdt.GDTManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.ks.KSManager;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.ad.tt.TTManager;

public class AdSplashUtils {

    public static void requestAdSplashCache(AdModel model, final LoadAdCallBack callBack) {
        // A null model or null data is reported as "data is null". callBack must be non-null,
        // since every path calls it.
        if (model != null && callBack != null && model.data != null) {
            if (model.sdkType == AdType.TT_SDK_TYPE) {//TT开屏
                if (model.data.adType == AdType.TT_SPLASH) {
                    TTManager.getInstance().loadSplashLang(model, callBack);
                } else {
                    callBack.loadADFail("tt splash is error");
                }
            } else if (model.sdkType == AdType.GDT_SDK_TYPE) {//GDT开屏
                if (model.data.adType == AdType.GDT_SPLASH) {
                    GDTManager.getInstance().loadSplashLang(model, callBack);
                } else {
                    callBack.loadADFail("gdt splash is error");
                }
            } else if (model.sdkType == AdType.KS_SDK_TYPE) {//KS开屏
                //获取开屏广告
                if (model.data.adType == AdType.KS_SPLASH) {
                    KSManager.getInstance().loadSplashScreenAdLang(model, callBack);
                } else {
                    callBack.loadADFail("ks splash is error");
                }
            } else {
                callBack.loadADFail("sdk is error");
            }
        } else {
            callBack.loadADFail("data is null");
        }
    }

    public static void getSplashAd(final LoadAdCallBack callBack) {
        AdCacheModel adCacheModel = SplashCacheManager.getInstance().getSplashCache();
        // Either a single ad or an ad list makes the cache entry usable.
        if (adCacheModel != null && (adCacheModel.getAd() != null || adCacheModel.getAdLists() != null)) {
            callBack.loadADSuccess(adCacheModel);
        } else {
            callBack.loadADFail("fail");
        }
    }
}
