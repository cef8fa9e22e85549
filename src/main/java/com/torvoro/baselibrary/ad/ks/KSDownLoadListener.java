/*
 * Turns SDK app-download events into button text and logs each stage. Every callback first checks
 * through isValid that the activity held by soft reference still exists and is not finishing, and
 * returns early otherwise. One constructor stores the ad without a TextView, the other a TextView
 * without the ad. Text is written only when the fields it needs are non-null.
 */
package com.torvoro.baselibrary.ad.ks;

import android.app.Activity;
import android.widget.TextView;

import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsNativeAd;
import com.torvoro.baselibrary.utils.LogUtil;

import java.lang.ref.SoftReference;

/**
 * Function: 快手 app 下载 listener
 */
public class KSDownLoadListener implements KsAppDownloadListener {


    /**
     * A soft reference lets the activity be reclaimed; isValid treats a cleared reference as a
     * dead screen.
     */
    private SoftReference<Activity> activity;
    private KsNativeAd ad;
    private TextView downLoadText;

    public KSDownLoadListener(Activity context, KsNativeAd ksNativeAd){
        activity = new SoftReference<>(context);
        ad = ksNativeAd;
    }

    public KSDownLoadListener(TextView textView, Activity activity){
        downLoadText = textView;
        this.activity = new SoftReference<>(activity);
    }

    @Override
    public void onIdle() {
        if (!isValid()){
            return;
        }
        LogUtil.langGe("KSDownLoadListener  onIdle");
        if (downLoadText != null && ad != null) downLoadText.setText(ad.getActionDescription());
    }

    @Override
    public void onDownloadStarted() {
        if (!isValid()){
            return;
        }
        LogUtil.langGe("KSDownLoadListener  onDownloadStarted");
        if (downLoadText != null) downLoadText.setText("开始下载");
    }

    @Override
    public void onProgressUpdate(int progress) {
        if (!isValid()){
            return;
        }
        LogUtil.langGe("KSDownLoadListener  onProgressUpdate");
        // Shows raw progress over a fixed 100, for example progress 42 gives "42/100".
        if (downLoadText != null) downLoadText.setText(String.format("%s/%s",progress,100));
    }

    @Override
    public void onDownloadFinished() {
        if (!isValid()){
            return;
        }
        LogUtil.langGe("KSDownLoadListener  onDownloadFinished");
        if (downLoadText != null) downLoadText.setText("立即安装");
    }

    @Override
    public void onInstalled() {
        if (!isValid()){
            return;
        }
        LogUtil.langGe("KSDownLoadListener  onInstalled");
        if (downLoadText != null) downLoadText.setText("立即打开");
    }

    @Override
    public void onDownloadFailed() {
        if (!isValid()){
            return;
        }
        LogUtil.langGe("KSDownLoadListener  onDownloadFailed");
        if (downLoadText != null && ad != null) downLoadText.setText(ad.getActionDescription());
    }

    /**
     * Returns false when the reference is missing or cleared, or the activity is finishing, so no
     * text is set on a dying screen.
     */
    private boolean isValid(){
        Activity current = activity == null ? null : activity.get();
        return current != null && !current.isFinishing();
    }
}
