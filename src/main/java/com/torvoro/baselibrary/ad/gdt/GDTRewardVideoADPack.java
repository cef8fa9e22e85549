/*
 * Wraps a GDT rewarded video. The constructor creates a RewardVideoAD on a live activity and
 * starts loading it, and the listener turns SDK events into callback calls. The load outcome goes
 * to the LoadAdCallBack passed in. Later events such as exposure, reward, click, close and
 * playback error go to the PlayVideoCallback set through setPlayVideoCallback. Because
 * isLoadSuccess, isRewarded and error are shared with that setter, which callback hears about an
 * error depends on whether onADLoad has already fired.
 */
package com.torvoro.baselibrary.ad.gdt;

import android.app.Activity;

import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.cache.AdCacheManagerPlus;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.impls.PlayVideoCallback;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.actv.ActivityManagerUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * 激励视频
 */
public class GDTRewardVideoADPack extends AdCacheModel {

    private boolean isLoadSuccess = false;
    /**
     * Read by onADClose to tell a rewarded viewing from a skip.
     */
    private boolean isRewarded = false;
    private RewardVideoAD rewardVideoAD;
    private PlayVideoCallback playVideoCallback;
    private AdError error;
    private String codeID = "";

    /**
     * A setup exception is caught and turned into loadADFail plus a crash report, instead of
     * propagating to the caller.
     */
    GDTRewardVideoADPack(AdModel adModel, final LoadAdCallBack callBack) {
        super(null);
        try {
            Activity activity = ActivityManagerUtil.getInstance().getMainActivity();
            if (activity == null) {
                activity = ActivityManagerUtil.getInstance().getCurrentActivityWeakRef();
            }
            if (activity != null && !activity.isFinishing()) {
                LogUtil.langGe("当前请求 gdt 激励视频 使用的 activity " + activity.getClass().getSimpleName());
                setCodeId(adModel.data.codeId);
                setAdType(AdType.GDT_REWARD);
                codeID = adModel.data.codeId;
                rewardVideoAD = new RewardVideoAD(activity, adModel.data.codeId, new RewardVideoADListener() {
                    @Override
                    public void onADLoad() {
                        LogUtil.langGe("GDT 激励视频 广告加载成功");
                        isLoadSuccess = true;
                        if (callBack != null) {
                            callBack.loadADSuccess(GDTRewardVideoADPack.this);
                        }
                    }

                    @Override
                    public void onVideoCached() {
                        LogUtil.langGe("GDT 激励视频 素材缓存成功");
                    }

                    @Override
                    public void onADShow() {
                        LogUtil.langGe("GDT 激励视频广告页面展示");
                    }

                    @Override
                    public void onADExpose() {
                        LogUtil.langGe("GDT 激励视频广告曝光");
                        // Exposure is reported with type 1 here, while the splash pack uses 2,
                        // together with a show report for the GDT SDK type.
                        AdSDK.ReportAdExposure(codeID, 1);
                        AdSDK.reportAdShowAndClick(0, AdType.GDT_SDK_TYPE, 1);
                        if (playVideoCallback != null) {
                            playVideoCallback.onShow();
                        }
                    }

                    @Override
                    public void onReward(Map<String, Object> map) {
                        if (callBack != null) {
                            LogUtil.langGe("GDT 激励视频 " + " 激励视频广告激励发放 " + map);
                        }
                        isRewarded = true;
                        if (playVideoCallback != null) {
                            playVideoCallback.onVideoRewardVerify(true, 0, "GDT激励发放");
                        }
                    }

                    @Override
                    public void onADClick() {
                        LogUtil.langGe("GDT 激励视频广告被点击");
                        // Reports only while the shared static flag is false and then sets it.
                        // Later clicks on this or any ad using the flag do not report again while
                        // it stays true.
                        if (!AdSDK.IsClickVideoAd){
                            AdSDK.IsClickVideoAd = true;
                            AdSDK.reportAdShowAndClick(1,AdType.GDT_SDK_TYPE,1);
                        }
                        if (playVideoCallback != null) {
                            playVideoCallback.onAdClicked();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtil.langGe("GDT 激励视频 素材播放完毕");
                    }

                    @Override
                    public void onADClose() {
                        LogUtil.langGe("GDT 激励视频广告被关闭");
                        if (playVideoCallback != null && !isRewarded) {
                            LogUtil.langGe("GDT 激励视频广告被关闭 准备上报 ");
                            // The reward is confirmed in onReward; a close before it is a skip.
                            playVideoCallback.onVideoSkip();
                        }
                    }

                    @Override
                    public void onError(AdError adError) {
                        LogUtil.langGe("GDT 激励视频 广告流程出错 " + adError.getErrorCode() + "  " + adError.getErrorMsg() + "   " + adModel.data.codeId);
                        error = adError;
                        // Before onADLoad the failure counts as a load failure and goes to
                        // AdCacheManagerPlus (mapped GDT code) and loadADFail. After onADLoad it
                        // is a playback failure for the PlayVideoCallback.
                        if (isLoadSuccess) {
                            if (playVideoCallback != null) {
                                playVideoCallback.onVideoError(adError.getErrorCode() + "#" + adError.getErrorMsg());
                            }
                        } else {
                            AdCacheManagerPlus.getInstance().ReportVideoAdErrorCode(GDTAdManagerHolder.GetGDTAdErrorCode(adError), adModel.data.codeId,false);
                            if (callBack != null) {
                                callBack.loadADFail(adError.getErrorCode() + "#" + adError.getErrorMsg());
                            }
                        }
                    }
                }, true);
                // Stored before loading starts, so the pack holds the ad even if onADLoad never
                // fires.
                setAd(rewardVideoAD);
                rewardVideoAD.loadAD();
            } else {
                callBack.loadADFail("GDTRewardVideoADPack 中 当前 activity is finish");
            }
        } catch (Exception e) {
            callBack.loadADFail("GDTRewardVideoADPack init 出现异常");
            UIUtils.reportBugly("王小明 GDTRewardVideoADPack init error  " + e.getMessage());
        }
    }


    /**
     * Replays a failure that already happened: if loading failed, the new callback gets
     * onVideoError with the message only, before it is stored. If the load is still pending, a
     * later failure goes to loadADFail instead.
     */
    public void setPlayVideoCallback(PlayVideoCallback playCallback) {

        if (!isLoadSuccess) {
            if (error != null) {
                playCallback.onVideoError(error.getErrorMsg());
            }
        }
        this.playVideoCallback = playCallback;
    }

    public RewardVideoAD getRewardVideoAD() {
        return rewardVideoAD;
    }
}
