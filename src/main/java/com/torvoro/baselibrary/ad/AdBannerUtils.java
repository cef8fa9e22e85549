/*
 * Routes banner ad requests to the TT or GDT managers, and serves a cached banner when one exists.
 * getBannerAd first asks BannerCacheManager. On a miss, directRequestBannerAd picks a banner list
 * from the global SDK configuration in AdContants and loads the last model in it.
 * requestAdBannerCache loads one given model by matching its sdkType and adType, and reports any
 * mismatch through loadADFail.
 */
package com.torvoro.baselibrary.ad;

import com.torvoro.baselibrary.ad.cache.BannerCacheManager;
import com.torvoro.baselibrary.ad.gdt.GDTManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.ad.model.SdkListModel;
import com.torvoro.baselibrary.ad.tt.TTManager;
import com.torvoro.baselibrary.utils.LogUtil;

import java.util.List;

public class AdBannerUtils {

    /**
     * A null model, callback or data returns without any callback. Otherwise exactly one of
     * loadBannerAdLang or loadADFail is called.
     */
    public static void requestAdBannerCache(AdModel model, final LoadAdCallBack callBack) {
        if (model != null && callBack != null && model.data != null) {
            if (model.sdkType == AdType.TT_SDK_TYPE) {//TT广告
                if (model.data.adType == AdType.TT_BANNER) {
                    TTManager.getInstance().loadBannerAdLang(model, callBack);
                } else {
                    callBack.loadADFail("lang tt type not found...");
                }
            } else if (model.sdkType == AdType.GDT_SDK_TYPE) {//广点通广告
                if (model.data.adType == AdType.GDT_BANNER) {
                    GDTManager.getInstance().loadBannerAdLang(model, callBack);
                } else {
                    callBack.loadADFail("lang gdt type not found...");
                }
            } else {
                callBack.loadADFail("lang sdk type not found...");
            }
        }
    }


    public static void getBannerAd(final LoadAdCallBack callBack) {
        AdCacheModel adModel = BannerCacheManager.getInstance().getBannerCache();
        // A cache entry is usable if it holds either a single ad or a list. callBack must be
        // non-null here because both branches call it.
        if (adModel != null && (adModel.getAd() != null || adModel.getAdLists() != null)) {
            callBack.loadADSuccess(adModel);
        } else {
            LogUtil.langGe("请求新的 Banner 广告");
            directRequestBannerAd(callBack);
        }
    }

    /**
     * Picks the first non-empty banner list in the order TT, then GDT, then KS, using the first
     * SdkListModel of each type. For example, if the TT list is empty and the GDT entry holds [a,
     * b], b is loaded. Dispatch then follows the chosen model's own sdkType, so a model whose
     * sdkType is KS ends in the failure branch.
     */
    private static void directRequestBannerAd(final LoadAdCallBack callBack) {
        List<AdModel> adDatas = null;
        for (SdkListModel sdkListModel : AdContants.getSdkListModels()) {
            if (sdkListModel.sdkType == AdType.TT_SDK_TYPE) {
                adDatas = sdkListModel.bannerDatas;
                break;
            }
        }

        if (adDatas == null || adDatas.isEmpty()) {
            for (SdkListModel sdkListModel : AdContants.getSdkListModels()) {
                if (sdkListModel.sdkType == AdType.GDT_SDK_TYPE) {
                    adDatas = sdkListModel.bannerDatas;
                    break;
                }
            }
        }

        if (adDatas == null || adDatas.isEmpty()) {
            for (SdkListModel sdkListModel : AdContants.getSdkListModels()) {
                if (sdkListModel.sdkType == AdType.KS_SDK_TYPE) {
                    adDatas = sdkListModel.bannerDatas;
                    break;
                }
            }
        }

        // Without a callback, nothing is requested and nothing is reported.
        if (adDatas != null && adDatas.size() > 0 && callBack != null) {
            // 只请求列表中的最后一条配置
            AdModel model = adDatas.get(adDatas.size() - 1);
            if (model != null && model.data != null) {
                if (model.sdkType == AdType.TT_SDK_TYPE) {//TT广告
                    if (model.data.adType == AdType.TT_BANNER) {
                        TTManager.getInstance().loadBannerAdLang(model, callBack);
                    } else {
                        callBack.loadADFail("banner 广告配置数据错误");
                    }
                } else if (model.sdkType == AdType.GDT_SDK_TYPE && model.data.adType == AdType.GDT_BANNER) {//广点通广告
                    GDTManager.getInstance().loadBannerAdLang(model, callBack);
                } else {
                    callBack.loadADFail("banner 广告配置数据错误");
                }
            } else {
                callBack.loadADFail("banner 广告配置数据错误");
            }
        } else if (callBack != null) {
            callBack.loadADFail("banner 广告配置数据错误");
        }
    }
}
