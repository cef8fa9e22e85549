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
        if (model != null && callBack != null && model.data != null) {
            if (model.sdkType == 1) {//TT开屏
                if (model.data.adType == 1201) {
                    TTManager.getInstance().loadSplashLang(model, callBack);
                } else {
                    callBack.loadADFail("tt splash is error");
                }
            } else if (model.sdkType == 2) {//GDT开屏
                if (model.data.adType == 2201) {
                    GDTManager.getInstance().loadSplashLang(model, callBack);
                } else {
                    callBack.loadADFail("gdt splash is error");
                }
            } else if (model.sdkType == 4) {//KS开屏
                //获取开屏广告
                if (model.data.adType == 4201) {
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
        if (adCacheModel != null && (adCacheModel.getAd() != null || adCacheModel.getAdLists() != null)) {
            callBack.loadADSuccess(adCacheModel);
        } else {
            callBack.loadADFail("fail");
        }
    }
}
