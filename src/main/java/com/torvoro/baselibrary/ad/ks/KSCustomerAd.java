/*
 * Builds the view for a KsNativeAd video ad. getVideoItemView inflates a layout and makes the
 * dislike button and video completion call dismissAD, while video errors call onADError. It
 * registers the parent as the ad's click area through bindCommonData and adds a download listener
 * for download-type ads. It then places the SDK video view in a container sized to the screen
 * width. A single shared instance is reached through getInstance.
 */
package com.torvoro.baselibrary.ad.ks;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsNativeAd;
import com.torvoro.baselibrary.R;
import com.torvoro.baselibrary.ad.impls.ShowCustomerAdCallback;
import com.torvoro.baselibrary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 快手自定义广告
 */
public class KSCustomerAd {

    private static KSCustomerAd instance;

    private KSCustomerAd(){}

    /**
     * The instance is created lazily under a lock on KSManager.class, so it shares that monitor
     * with any other code that locks that class.
     */
    public static KSCustomerAd getInstance(){
        synchronized (KSManager.class){
            if (instance == null){
                instance = new KSCustomerAd();
            }
        }
        return instance;
    }

    /**
     * parent is the inflation parent (attachToRoot false, so the caller must add rootView itself)
     * and is also the view registered for clicks.
     */
    public View getVideoItemView(ViewGroup parent, KsNativeAd ksNativeAd, Activity activity,ShowCustomerAdCallback customerAdCallback) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.base_view_ks_customer1, parent, false);
        KSViewHolder mKSView = new KSViewHolder(rootView);
        // The dislike button dismisses the ad directly; unlike the video callbacks, this path does
        // not null-check customerAdCallback.
        mKSView.mDislikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerAdCallback.dismissAD();
            }
        });
        bindCommonData(parent,mKSView, ksNativeAd);
        // 1 为下载类广告
        if (ksNativeAd.getInteractionType() == 1) {
            // This constructor sets no TextView, so the listener's callbacks only log and change
            // no text.
            ksNativeAd.setDownloadListener(new KSDownLoadListener(activity, ksNativeAd));
        }
        ksNativeAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
            @Override
            public void onVideoPlayStart() {

            }

            @Override
            public void onVideoPlayComplete() {
                if (customerAdCallback != null){
                    customerAdCallback.dismissAD();
                }
            }

            @Override
            public void onVideoPlayError(int what, int extra) {
                if (customerAdCallback != null){
                    customerAdCallback.onADError(what + "#"+extra+"#"+"onVideoPlayError");
                }
            }
        });
        // Sound is on and auto-start over data flow is off for the SDK's video view.
        KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                .videoSoundEnable(true)
                .dataFlowAutoStart(false)
                .build();
        View videoView = ksNativeAd.getVideoView(activity, videoPlayConfig);
        if (videoView != null) {
            // A view can have only one parent, so the video view is added only when it is
            // unattached; otherwise the container keeps its inflated state.
            if (videoView.getParent() == null) {
                mKSView.mAdVideoContainer.removeAllViews();
                int videoWidth = ksNativeAd.getVideoWidth();
                int videoHeight = ksNativeAd.getVideoHeight();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mKSView.mAdVideoContainer.getLayoutParams();
                layoutParams.width = UIUtils.getScreenWidth();
                // The height keeps the video's aspect ratio at full screen width; for example, a
                // 1080 px screen with a 1280x720 video gives 1080*720/1280 = 607 px. Multiplying
                // before dividing limits integer truncation to the last step.
                layoutParams.height = UIUtils.getScreenWidth() * videoHeight / videoWidth;
                mKSView.mAdVideoContainer.setLayoutParams(layoutParams);
                mKSView.mAdVideoContainer.addView(videoView);
            }
        }
        return rootView;
    }

    private void bindCommonData(ViewGroup parent,KSViewHolder mKSView, KsNativeAd ad) {
        List<View> clickViews = new ArrayList<>();
        clickViews.add(parent);

        // parent is both the container and the only clickable view; the interaction callbacks are
        // empty, and handleDownloadDialog returns false.
        ad.registerViewForInteraction(parent, clickViews, new KsNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, KsNativeAd ksNativeAd) {

            }

            @Override
            public void onAdShow(KsNativeAd ksNativeAd) {

            }

            @Override
            public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                return false;
            }
        });
        // The ad's app metadata is written to the debug log under the tag "AppInfo".
        Log.d("AppInfo", "应用名字 = " + ad.getAppName());
        Log.d("AppInfo", "应用包名 = " + ad.getAppPackageName());
        Log.d("AppInfo", "应用版本 = " + ad.getAppVersion());
        Log.d("AppInfo", "开发者 = " + ad.getCorporationName());
        Log.d("AppInfo", "包大小 = " + ad.getAppPackageSize());
        Log.d("AppInfo", "隐私条款链接 = " + ad.getAppPrivacyUrl());
        Log.d("AppInfo", "权限信息 = " + ad.getPermissionInfo());
        Log.d("AppInfo", "应用评分 = " + ad.getAppScore());
        Log.d("AppInfo", "app下载次数文案 = " + ad.getAppDownloadCountDes());
        if (ad.getInteractionType() == 1) {
            TextUtils.isEmpty(ad.getAppIconUrl());
        }
    }
}
