/*
 * Callback that receives the list of local APK entries.
 */
package com.renvivan.common.fragments;

import com.torvoro.baselibrary.remote.bean.LocalApkBean;

import java.util.List;

public interface LocalApkCallBack {

    /**
     * 获取本地listApk
     */
    void showData(List<LocalApkBean> localApkBeans);
}
