/*
 * Loads interstitial ads through the TT, GDT or KS managers, chosen by the model's sdkType and its
 * required adType. Cached interstitials are handed out from InteractionCacheManager. Null input is
 * reported through loadADFail rather than ignored.
 */
package com.torvoro.baselibrary.ad;

import com.torvoro.baselibrary.ad.cache.InteractionCacheManager;
import com.torvoro.baselibrary.ad.gdt.GDTManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.ks.KSManager;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.ad.model.SdkListModel;
import com.torvoro.baselibrary.ad.tt.TTManager;

import java.util.List;

/**
 * 全屏插屏广告工具类
 */
public class AdInteractionUtils {
    public static void requestAdInsertCache(AdModel model, final LoadAdCallBack callBack) {
        // Each SDK accepts exactly one adType: TT_INTER_ACTION, GDT_CHA_PING_2 or KS_INTER.
        // Anything else gets a failure message naming the SDK.
        if (model != null && callBack != null && model.data != null) {
            if (model.sdkType == AdType.TT_SDK_TYPE) {//TT广告
                if (model.data.adType == AdType.TT_INTER_ACTION) {
                    TTManager.getInstance().loadInterActionAdLang(model, callBack);
                } else {
                    callBack.loadADFail("tt is error");
                }
            } else if (model.sdkType == AdType.GDT_SDK_TYPE) {//广点通
                if (model.data.adType == AdType.GDT_CHA_PING_2) {
                    GDTManager.getInstance().loadTableScreenTwoAdLang(model, callBack);
                } else {
                    callBack.loadADFail("gdt is error");
                }
            } else if (model.sdkType == AdType.KS_SDK_TYPE) {//KS
                if (model.data.adType == AdType.KS_INTER) {
                    KSManager.getInstance().loadInterstitialAdLang(model, callBack);
                } else {
                    callBack.loadADFail("ks is error");
                }
            } else {
                callBack.loadADFail("sdk is error");
            }
        } else {
            // This branch also runs when only callBack is null, so callBack must be non-null.
            callBack.loadADFail("data is null");
        }
    }

    /**
     * 获取缓存的插屏广告
     */
    public static void getInterActionAd(final LoadAdCallBack callBack) {
        AdCacheModel adModel = InteractionCacheManager.getInstance().getInsertCache();
        // A cache miss reports failure without starting a new load.
        if (adModel != null && (adModel.getAd() != null || adModel.getAdLists() != null)) {
            callBack.loadADSuccess(adModel);
        } else {
            callBack.loadADFail("fail");
        }
    }

    /**
     * 已废弃，请使用 {@link #getInterActionAd(LoadAdCallBack)}
     */
    @Deprecated
    private static void requestInterActionAd(final LoadAdCallBack callBack) {
        // Uses only the insert list of the first TT SdkListModel and requests its last entry. If
        // there is no TT list, or it is empty, the callback is never called.
        List<AdModel> adDatas = null;
        for (SdkListModel sdkListModel : AdContants.getSdkListModels()) {
            if (sdkListModel.sdkType == AdType.TT_SDK_TYPE) {
                adDatas = sdkListModel.insertDatas;
                break;
            }
        }

        if (adDatas != null && adDatas.size() > 0) {
            AdModel adModel = adDatas.get(adDatas.size() - 1);
            requestAdInsertCache(adModel, callBack);
        }
    }
}
