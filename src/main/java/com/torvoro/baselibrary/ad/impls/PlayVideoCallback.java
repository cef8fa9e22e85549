package com.torvoro.baselibrary.ad.impls;

/**
 * Events of one rewarded video playback. The platform and codeId arguments tell which ad source an
 * event came from.
 */
public interface PlayVideoCallback {

    /**
     * 广告显示回调
     */
    void onShow();

    /**
     * 广告点击回调
     */
    void onAdClicked();

    /**
     * 跳过离开广告 回调
     */
    void onVideoSkip();

    /**
     * 成功播放完毕 回调
     */
    void onVideoComplete(int platform);

    /**
     * 广告播放失败回调
     * @param playId 激励视频 对应 id 为 激励视频 codeid
     */
    void onVideoError(String playId);

    /**
     * 正常播放，校验回调
     * @param rewardVerify 是否校验成功
     * @param platform     对应平台
     * @param codeId       客户端广告 id
     */
    void onVideoRewardVerify(boolean rewardVerify,int platform,String codeId);
}
