package com.torvoro.baselibrary.ad.impls;

/**
 * KSCustomerAd calls dismissAD for the dislike button or when the video completes, and onADError
 * for playback errors.
 */
public interface ShowCustomerAdCallback {

    /**
     *  播放完毕
     */
    void dismissAD();

    /**
     * 播放出错
     * @param adError 错误原因
     */
    void onADError(String adError);
}
