/*
 * Callback for a data load that either succeeds or fails, with no payload.
 */
package com.torvoro.baselibrary.ad.impls;

public interface LoadDataCallback {

    /**
     * 加载成功
     */
    void loadDataSuccess();

    /**
     * 加载失败
     */
    void loadDataFail();
}
