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
        if (model != null && callBack != null && model.data != null && (model.sdkType != 1 || model.data.adType != 1601)) {
            if (model.sdkType == 2 && model.data.adType == 2601) {
                GDTManager.getInstance().loadCustomerAd(model, callBack);
            } else if (model.sdkType == 4) {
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
            callBack.loadADFail("fail");
            //先写死ID  腾讯adtype 2601
            AdModel adModel = new AdModel();
            adModel.sdkType = 2;
            adModel.currentLevel = 1;
            adModel.data = new AdDataModel();
            adModel.data.adType = 2601;
            adModel.data.codeId = "YOUR_GDT_CODE_ID";
            requestAdCustomerCache(adModel, callBack);
        }
    }
}
