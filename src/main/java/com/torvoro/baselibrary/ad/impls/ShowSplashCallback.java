package com.torvoro.baselibrary.ad.impls;

import android.view.View;

/**
 * Events of a splash ad, from showing through skip or timeout to the closing animation. Errors
 * arrive as a message string.
 */
public interface ShowSplashCallback {

    /**
     * 开屏展示
     */
    void onAdShow();

    /**
     *
     * @param view 点击按钮View
     * @param type 1 ，默认点击跳转广告  2 点击关闭码
     */
    void onAdClicked(View view,int type);

    /**
     * 开屏广告跳过
     */
    void onAdSkip();

    /**
     * 开屏广告倒计时结束
     */
    void onAdTimeOver();

    /**
     * 开屏广告详情页 已经关闭， 开始入场动画
     */
    void onZoomOut();

    /**
     * 播放完毕
     */
    void splashAnimationFinish();

    /**
     * 错误上报
     * @param error errormsg
     */
    void onError(String error);
}
