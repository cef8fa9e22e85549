/*
 * Loads static ads (native, feed and express) through the TT, GDT and KS managers, and serves
 * cached ones from StaticCacheManager. getStaticAd only reads the cache. requestAdStaticCache
 * loads a given model by matching its sdkType and adType. requestStaticAd picks a model from the
 * global SDK configuration in AdContants, always the last entry of the chosen list, and loads it.
 */
package com.torvoro.baselibrary.ad;

import com.torvoro.baselibrary.ad.cache.StaticCacheManager;
import com.torvoro.baselibrary.ad.gdt.GDTManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.ks.KSManager;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.ad.model.SdkListModel;
import com.torvoro.baselibrary.ad.tt.TTManager;
import com.torvoro.baselibrary.utils.LogUtil;

import java.util.List;

public class AdStaticUtils {

    /**
     * Package-private. On a miss it reports failure and logs, without starting a load.
     */
    static void getStaticAd(final LoadAdCallBack callBack) {
        AdCacheModel adCacheModel = StaticCacheManager.getInstance().getImageCache();
        if (adCacheModel != null && (adCacheModel.getAd() != null || adCacheModel.getAdLists() != null)) {
            callBack.loadADSuccess(adCacheModel);
        } else {
            callBack.loadADFail("没有缓存的广告");
            LogUtil.langGe("请求新的 静态 广告");
        }
    }

    private static void requestStaticAd(final LoadAdCallBack callBack) {
        // An empty configuration fails at once, before any list search.
        if (AdContants.getSdkListModels().isEmpty()) {
            callBack.loadADFail("广告配置数据错误");
            return;
        }

        // Searches the static list of the first SdkListModel of each type in the order TT, GDT,
        // KS, keeping the first non-empty one. With TT empty, GDT absent and KS holding [x, y], y
        // is used.
        List<AdModel> adDatas = null;
        for (SdkListModel sdkListModel : AdContants.getSdkListModels()) {
            if (sdkListModel.sdkType == AdType.TT_SDK_TYPE) {
                adDatas = sdkListModel.staticDatas;
                break;
            }
        }

        if (adDatas == null || adDatas.isEmpty()) {
            for (SdkListModel sdkListModel : AdContants.getSdkListModels()) {
                if (sdkListModel.sdkType == AdType.GDT_SDK_TYPE) {
                    adDatas = sdkListModel.staticDatas;
                    break;
                }
            }
        }

        if (adDatas == null || adDatas.isEmpty()) {
            for (SdkListModel sdkListModel : AdContants.getSdkListModels()) {
                if (sdkListModel.sdkType == AdType.KS_SDK_TYPE) {
                    adDatas = sdkListModel.staticDatas;
                    break;
                }
            }
        }

        if (adDatas != null && adDatas.size() > 0) {
            // 只请求列表中的最后一条配置
            AdModel model = adDatas.get(adDatas.size() - 1);
            // TT accepts TT_NATIVE, TT_FEED and TT_NATIVE_EXPRESS, and GDT accepts GDT_NATIVE. A
            // model with any other sdkType, such as KS, matches no branch, and the callback is not
            // called.
            if (model != null && model.data != null) {
                if (model.sdkType == AdType.TT_SDK_TYPE) {
                    if (model.data.adType == AdType.TT_NATIVE) {
                        TTManager.getInstance().loadNativeAdLang(model, callBack);
                    } else if (model.data.adType == AdType.TT_FEED) {//feeds
                        TTManager.getInstance().loadNativeFeedAdLang(model, callBack);
                    } else if (model.data.adType == AdType.TT_NATIVE_EXPRESS) {
                        TTManager.getInstance().loadNativeExpressAdLang(model, callBack);
                    } else {
                        callBack.loadADFail("广告配置数据错误");
                    }
                } else if (model.sdkType == AdType.GDT_SDK_TYPE) {
                    if (model.data.adType == AdType.GDT_NATIVE) {
                        GDTManager.getInstance().loadNativeExpressAdLang(model, callBack);
                    } else {
                        callBack.loadADFail("广告配置数据错误");
                    }
                }
            } else {
                callBack.loadADFail("广告配置数据错误");
            }
        } else {
            callBack.loadADFail("广告配置数据错误");
        }
    }

    /**
     * 缓存指定的广告
     */
    public static void requestAdStaticCache(final AdModel adModel, final LoadAdCallBack callBack) {
        // Null arguments return without calling back. Unlike requestStaticAd, this method loads KS
        // models of type KS_FEED through loadFeedAdLang. GDT_NATIVE goes to GDT's express loader.
        if (adModel != null && callBack != null && adModel.data != null) {
            if (adModel.sdkType == AdType.TT_SDK_TYPE) {//TT广告
                if (adModel.data.adType == AdType.TT_NATIVE) {
                    TTManager.getInstance().loadNativeAdLang(adModel, callBack);
                } else if (adModel.data.adType == AdType.TT_FEED) {//feeds
                    TTManager.getInstance().loadNativeFeedAdLang(adModel, callBack);
                } else if (adModel.data.adType == AdType.TT_NATIVE_EXPRESS) {
                    TTManager.getInstance().loadNativeExpressAdLang(adModel, callBack);
                } else {
                    callBack.loadADFail("广告配置数据错误");
                }
            } else if (adModel.sdkType == AdType.GDT_SDK_TYPE) {//广点通广告
                if (adModel.data.adType == AdType.GDT_NATIVE) {
                    GDTManager.getInstance().loadNativeExpressAdLang(adModel, callBack);
                } else {
                    callBack.loadADFail("广告配置数据错误");
                }
            } else if (adModel.sdkType == AdType.KS_SDK_TYPE) {
                if (adModel.data.adType == AdType.KS_FEED) {
                    KSManager.getInstance().loadFeedAdLang(adModel, callBack);
                } else {
                    callBack.loadADFail("广告配置数据错误");
                }
            } else {
                callBack.loadADFail("广告配置数据错误");
            }
        }
    }
}
