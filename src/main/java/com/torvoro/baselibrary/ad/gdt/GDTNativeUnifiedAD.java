/*
 * Loads one GDT native unified ad and later renders it into a caller-supplied container. The
 * constructor picks a live activity, registers an AdListener and starts the request. The listener
 * either stores the first returned ad with setAd and hands this instance to the LoadAdCallBack, or
 * records the AdError and reports failure. showAd reads the stored ad, inflates a layout chosen by
 * its pattern type, binds the ad and forwards completion or errors to a ShowCustomerAdCallback.
 * isLoadSuccess and error are the state the listener leaves for showAd.
 */
package com.torvoro.baselibrary.ad.gdt;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvoro.baselibrary.R;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.impls.ShowCustomerAdCallback;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.actv.ActivityManagerUtil;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class GDTNativeUnifiedAD extends AdCacheModel {

    /**
     * Set by AdListener.onADLoaded; showAd renders nothing unless it is true and the stored ad is
     * a NativeUnifiedADData.
     */
    boolean isLoadSuccess;
    LoadAdCallBack callBack;
    AdModel adModel;
    /**
     * Filled by AdListener.onNoAD so that a later showAd can pass the failure on.
     */
    AdError error;
    ShowCustomerAdCallback showCallback;

    public GDTNativeUnifiedAD(AdModel adModel, LoadAdCallBack callBack) {
        super(null);
        // Tries the main activity first, then the current one; if neither is alive, nothing is
        // requested and loadADFail is called at once.
        Activity activity = ActivityManagerUtil.getInstance().getMainActivity();
        if (activity == null) {
            activity = ActivityManagerUtil.getInstance().getCurrentActivityWeakRef();
        }
        if (activity != null && !activity.isFinishing()) {
            LogUtil.langGe("当前请求 gdt 激励视频 使用的 activity " + activity.getClass().getSimpleName());
            this.callBack = callBack;
            this.adModel = adModel;
            setCodeId(adModel.data.codeId);
            setAdType(AdType.GDT_CUSTOMER);
            setCache(true);
            NativeUnifiedAD unifiedAD = new NativeUnifiedAD(activity, adModel.data.codeId,new AdListener(this));
            unifiedAD.setBrowserType(BrowserType.Sys);//设置广告打开浏览器（或者应用内webview）
            // 下载类广告的二次确认策略
            unifiedAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
            unifiedAD.setMaxVideoDuration(61);
            unifiedAD.setMinVideoDuration(0);//设置最小视频时长
            // Asks for a single ad, since onADLoaded only ever uses the first list element.
            unifiedAD.loadData(1);
        } else {
            callBack.loadADFail("GDTRewardVideoADPack 中 当前 activity is finish");
        }
    }

    /**
     * Callbacks here go to the showCallback argument, not the showCallback field. Pattern 2 gets a
     * media view that ends on completion; the image patterns end on a timer.
     */
    public void showAd(ViewGroup parent, Activity activity, ShowCustomerAdCallback showCallback){
        if(isLoadSuccess && getAd() instanceof NativeUnifiedADData){
            NativeUnifiedADData ad =  (NativeUnifiedADData) getAd();
            LogUtil.langGe("GDT 自渲染 "+ ad.getAdPatternType());
            // 2：视频类型
            if(ad.getAdPatternType()==2){
                // Inflated without attaching so it can be bound before it is added to parent; the
                // layout root must be a NativeAdContainer or the cast throws.
                NativeAdContainer view = (NativeAdContainer) LayoutInflater.from(activity).inflate(R.layout.base_view_gdt_customer3, parent, false);
                MediaView mMediaView = view.findViewById(R.id.gdt_media_view);
                // 获取视频配置
                VideoOption videoOption = getVideoOption();
                // Bound to its container before the media view, so exposure and clicks count.
                ad.bindAdToView(activity, view, null, new ArrayList<>(), new ArrayList<>());
                // Only completion and error are acted on; an error with code 100 and message "x"
                // reaches the callback as "100#x".
                ad.bindMediaView(mMediaView, videoOption, new NativeADMediaListener() {
                    @Override
                    public void onVideoInit() {

                    }

                    @Override
                    public void onVideoLoading() {

                    }

                    @Override
                    public void onVideoReady() {

                    }

                    @Override
                    public void onVideoLoaded(int videoDuration) {

                    }

                    @Override
                    public void onVideoStart() {

                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoResume() {

                    }

                    @Override
                    public void onVideoCompleted() {
                        if(showCallback!=null){
                            showCallback.dismissAD();
                        }
                    }

                    @Override
                    public void onVideoError(AdError error) {
                        if(showCallback!=null){
                            showCallback.onADError(error.getErrorCode()+"#"+error.getErrorMsg());
                        }
                    }

                    @Override
                    public void onVideoStop() {

                    }

                    @Override
                    public void onVideoClicked() {

                    }
                });
                parent.setVisibility(View.VISIBLE);
                parent.addView(view);
            }else{
                List<View> clickableViews = new ArrayList<>();
                List<View> customClickableViews = new ArrayList<>();
                List<ImageView> imageViews = new ArrayList<>();
                // Stays null for any pattern other than 1, 3 or 4; imageViews then stays empty and
                // parent is left untouched.
                NativeAdContainer root = null;
                // 1、4：单张大图；3：三张小图
                if (ad.getAdPatternType() == 1
                || ad.getAdPatternType() == 4) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.base_view_gdt_customer1, parent, false);
                    root = (NativeAdContainer) view;
                    ImageView mImagePoster = view.findViewById(R.id.img_poster);
                    clickableViews.add(mImagePoster);
                    imageViews.add(mImagePoster);
                } else if (ad.getAdPatternType() == 3) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.base_view_gdt_customer2, parent, false);
                    root = (NativeAdContainer) view;
                    // The whole three-image container takes clicks, while the three image views
                    // only receive pictures.
                    ImageView threeContainer = view.findViewById(R.id.native_3img_ad_container);
                    clickableViews.add(threeContainer);
                    imageViews.add(view.findViewById(R.id.img_1));
                    imageViews.add(view.findViewById(R.id.img_2));
                    imageViews.add(view.findViewById(R.id.img_3));
                }

                ad.bindAdToView(activity, root, null, clickableViews, customClickableViews);
                // 加载图片
                if(!imageViews.isEmpty()){
                    parent.setVisibility(View.VISIBLE);
                    parent.addView(root);
                    ad.bindImageViews(imageViews, 0);
                }

                // Image ads send no completion event, so dismissAD is posted on the main looper
                // after 15 seconds (15*1000 ms). This happens even when no layout matched the
                // pattern.
                new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCallback.dismissAD();
                    }
                },15*1000);
            }
        }else{
            // Only the message is passed, without the "code#" prefix. If the load has neither
            // succeeded nor failed yet, nothing is reported.
            if(error!=null){
                showCallback.onADError(error.getErrorMsg());
            }
        }
    }



    /**
     * 视频参数设置，自动播放策略取 1（仅在wifi下自动播放）
     */
    static public VideoOption getVideoOption() {
        final VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(1);
        return builder.build();
    }

    /**
     * Non-static inner listener that reaches its owner through a SoftReference; onNoAD also writes
     * the enclosing instance's error field directly.
     */
    class AdListener implements NativeADUnifiedListener{
        SoftReference<GDTNativeUnifiedAD> softReference;
        AdListener(GDTNativeUnifiedAD unifiedAD){
            softReference = new SoftReference<>(unifiedAD);
        }

        @Override
        public void onADLoaded(List<NativeUnifiedADData> list) {
            // The flag is set before the empty check, but setAd and loadADSuccess run only when at
            // least one ad came back.
            softReference.get().isLoadSuccess = true;
            if(list!=null&& !list.isEmpty()){
                LoadAdCallBack loadCallBack = softReference.get().callBack;
                softReference.get().setAd(list.get(0));
                loadCallBack.loadADSuccess(softReference.get());
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            LogUtil.langGe("GDT 自渲染 广告流程出错 " + adError.getErrorCode() + "  " + adError.getErrorMsg() + "   " + adModel.data.codeId);
            error = adError;
            LoadAdCallBack loadCallBack = softReference.get().callBack;
            if (loadCallBack != null) {
                loadCallBack.loadADFail(adError.getErrorCode() + "#" + adError.getErrorMsg());
            }
        }
    }
}
