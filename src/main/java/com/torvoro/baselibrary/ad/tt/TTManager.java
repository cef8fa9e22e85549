/*
 * Process-wide registry that routes each ad-load request to a TT instance kept per ad slot codeId.
 * The instance is created on first use, so later loads for the same slot reuse it. Every public
 * load method makes one call through the synchronized with() and then hands the caller's callback
 * to the matching TT loader. release empties the registry, so the next load for any slot builds a
 * new TT.
 */
package com.torvoro.baselibrary.ad.tt;

import androidx.annotation.NonNull;

import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.model.AdModel;

import java.util.HashMap;
import java.util.Map;

public class TTManager {
    /**
     * Keyed by codeId; entries stay until release is called.
     */
    private Map<String, TT> map = new HashMap<>();

    private TTManager() {

    }

    /**
     * 按广告位 codeId 复用 TT 实例
     */
    private synchronized TT with(@NonNull AdModel adConfig) {
        // adConfig.data must be non-null. Two AdModel objects with the same codeId share one TT,
        // the one built from whichever model was seen first.
        String adId = adConfig.data.codeId;
        TT tt = map.get(adId);
        if (tt == null) {
            tt = new TT(adConfig);
            map.put(adId, tt);
        }
        return tt;
    }

    public void release() {
        map.clear();
    }

    public void loadRewardVideoAdLang(AdModel adModel, LoadAdCallBack callBack) {
        with(adModel).loadRewardVideoAdLang(callBack);
    }

    public synchronized void loadSplashLang(AdModel adModel, LoadAdCallBack adCallBack) {
        with(adModel).loadSplashLang(adCallBack);
    }

    public void loadNativeFeedAdLang(AdModel adModel, LoadAdCallBack adCallBack) {
        with(adModel).loadNativeFeedAdLang(adCallBack);
    }

    public void loadNativeAdLang(AdModel adModel, LoadAdCallBack loadAdCallBack) {
        with(adModel).loadNativeAdLang(loadAdCallBack);
    }

    public void loadNativeExpressAdLang(AdModel adModel, LoadAdCallBack callBack) {
        with(adModel).loadNativeExpressAdLang(callBack);
    }

    public void loadInterActionAdLang(AdModel adModel, LoadAdCallBack callBack) {
        with(adModel).loadInterActionAdLang(callBack);
    }

    public void loadBannerAdLang(AdModel adModel, LoadAdCallBack callBack) {
        with(adModel).loadBannerAdLang(callBack);
    }

    public void loadCustomerAd(AdModel model,LoadAdCallBack callBack) {
         with(model).loadCustomerAdLang(callBack);
    }

    public void loadDrawAd(AdModel model,LoadAdCallBack callBack){
        with(model).loadDrawAdLang(callBack);
    }
    /**
     * Holder's static initializer runs once, on the first call here, so the single instance is
     * created lazily without explicit locking.
     */
    public static TTManager getInstance() {
        return Holder.TT_MANAGER;
    }

    private static class Holder {
        private static final TTManager TT_MANAGER = new TTManager();
    }
}
