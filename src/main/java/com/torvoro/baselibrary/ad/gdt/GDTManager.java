/*
 * Routes each ad format to its pack class through a single entry point. Every load method requires
 * a non-null callback and checks that the model carries a code id. It then either constructs the
 * matching pack, which reports its own result through the callback, or fails the callback with a
 * configuration message. The created pack is not kept here; it reaches the caller only through
 * loadADSuccess.
 */
package com.torvoro.baselibrary.ad.gdt;

import android.text.TextUtils;

import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.model.AdModel;

public class GDTManager {

    private static GDTManager instance = null;

    private GDTManager() {
    }


    /**
     * Creation happens while holding the class lock, so concurrent first calls share one instance.
     */
    public static GDTManager getInstance() {
        synchronized (GDTManager.class) {
            if (instance == null) {
                instance = new GDTManager();
            }
        }
        return instance;
    }


    public void loadSplashLang(AdModel model, final LoadAdCallBack callBack) {
        // With a null callback nothing is loaded and nothing is reported.
        if (callBack != null) {
            // Here a missing model.data is also treated as a configuration failure. For an empty
            // code id the pack is not built.
            if (model.data != null && !TextUtils.isEmpty(model.data.codeId)) {
                new GDTSplashAdPack(model, callBack);
            } else {
                callBack.loadADFail("广点通 开屏 广告 配置错误");
            }
        }
    }


    public void loadRewardVideoAdLang(AdModel model, final LoadAdCallBack callBack) {
        if (callBack != null) {
            if (!TextUtils.isEmpty(model.data.codeId)) {
                new GDTRewardVideoADPack(model, callBack);
            } else {
                callBack.loadADFail("广点通 激励视频 广告 配置错误");
            }
        }
    }


    public void loadTableScreenTwoAdLang(AdModel model, final LoadAdCallBack loadAdCallBack) {
        if (loadAdCallBack != null) {
            if (!TextUtils.isEmpty(model.data.codeId)) {
                new GDTUnifiedInterstitialADPack(model, loadAdCallBack);
            } else {
                loadAdCallBack.loadADFail("广点通 激励视频 广告 配置错误");
            }
        }
    }

    public void loadNativeExpressAdLang(AdModel model, final LoadAdCallBack callBack) {
        if (callBack != null) {
            if (!TextUtils.isEmpty(model.data.codeId)) {
                new GDTNativeExpressADPack(model, callBack);
            } else {
                callBack.loadADFail("广点通 激励视频 广告 配置错误");
            }
        }
    }

    public void loadBannerAdLang(AdModel model, final LoadAdCallBack callBack) {
        if (callBack != null) {
            if (!TextUtils.isEmpty(model.data.codeId)) {
                new GDTBannerAdPack(model, callBack);
            } else {
                callBack.loadADFail("广点通 Banner 广告 配置错误");
            }
        }
    }

    public void loadCustomerAd(AdModel model, LoadAdCallBack callBack) {
        if (callBack != null) {
            if (!TextUtils.isEmpty(model.data.codeId)) {
                new GDTNativeUnifiedAD(model, callBack);
            } else {
                callBack.loadADFail("广点通 NativeUnifiedAD 广告 配置错误");
            }
        }
    }
}
