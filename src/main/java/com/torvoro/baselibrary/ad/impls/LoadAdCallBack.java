package com.torvoro.baselibrary.ad.impls;

import com.torvoro.baselibrary.ad.model.AdCacheModel;

/**
 * Reports the outcome of an ad load. AD is the platform ad type held in the cache model.
 */
public interface LoadAdCallBack<AD> {

    /**
     * 广告加载失败
     * @param error error
     */
    void loadADFail(String error);

    /**
     * 广告加载成功，此时有可能存在缓存与广告，也可能是广告
     * @param cacheModel AdCacheModel
     */
    void loadADSuccess(AdCacheModel<AD> cacheModel);
}
