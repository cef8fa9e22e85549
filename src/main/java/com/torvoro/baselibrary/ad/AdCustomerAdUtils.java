/*
 * Loads customer-type ads, either from CustomerCacheManager or, on a cache miss, by building a
 * fixed GDT model and requesting it. requestAdCustomerCache sends GDT_CUSTOMER models to
 * GDTManager and any KS model to KSManager.
 */
package com.torvoro.baselibrary.ad;

import com.torvoro.baselibrary.ad.cache.CustomerCacheManager;
import com.torvoro.baselibrary.ad.gdt.GDTManager;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.ks.KSManager;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdDataModel;
import com.torvoro.baselibrary.ad.model.AdModel;

public class AdCustomerAdUtils {

    public static void requestAdCustomerCache(AdModel model, final LoadAdCallBack callBack) {
        // TT 的 1601 类型不做处理
        if (model != null && callBack != null && model.data != null && (model.sdkType != AdType.TT_SDK_TYPE || model.data.adType != AdType.TT_CUSTOMER_FEED)) {
            if (model.sdkType == AdType.GDT_SDK_TYPE && model.data.adType == AdType.GDT_CUSTOMER) {
                GDTManager.getInstance().loadCustomerAd(model, callBack);
            } else if (model.sdkType == AdType.KS_SDK_TYPE) {
                KSManager.getInstance().loadCustomerAdLang(model, callBack);
            } else {
                callBack.loadADFail("广告配置数据错误");
            }
        }
    }

    public static void getCustomerAd(final LoadAdCallBack callBack) {
        AdCacheModel adCacheModel = CustomerCacheManager.getInstance().getOwnCache();
        if (adCacheModel != null && (adCacheModel.getAd() != null || adCacheModel.getAdLists() != null)) {
            callBack.loadADSuccess(adCacheModel);
        } else {
            // The same callback receives loadADFail first and then a second success or failure
            // from the request below, so callers must handle two calls.
            callBack.loadADFail("fail");
            //先写死ID  腾讯adtype 2601
            AdModel adModel = new AdModel();
            adModel.sdkType = AdType.GDT_SDK_TYPE;
            adModel.currentLevel = 1;
            adModel.data = new AdDataModel();
            adModel.data.adType = AdType.GDT_CUSTOMER;
            adModel.data.codeId = "YOUR_GDT_CODE_ID";
            requestAdCustomerCache(adModel, callBack);
        }
    }
}
