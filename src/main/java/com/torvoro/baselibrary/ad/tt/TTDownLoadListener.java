/*
 * Turns the ad SDK's app-download callbacks into status text on an optional TextView: idle,
 * progress with a percentage, paused, failed, finished and installed each set their own label.
 * Every callback first checks that the held Activity still exists and is not finishing, and
 * returns early otherwise. The Activity is held through a SoftReference so the listener alone does
 * not keep it reachable. With the one-argument constructor no TextView is set, so the failed,
 * finished and installed callbacks only log and the others do nothing.
 */
package com.torvoro.baselibrary.ad.tt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.torvoro.baselibrary.utils.LogUtil;

import java.lang.ref.SoftReference;

public class TTDownLoadListener implements TTAppDownloadListener {
    /**
     * May be null; every text update checks it first.
     */
    private TextView downLoadText;
    private SoftReference<Activity> activity;

    public TTDownLoadListener(Activity activity) {
        this.activity = new SoftReference<>(activity);
    }

    public TTDownLoadListener(TextView downLoadText, Activity activity) {
        this.downLoadText = downLoadText;
        this.activity = new SoftReference<>(activity);
    }

    @Override
    public void onIdle() {
        if (!isValid()) {
            return;
        }
        if (downLoadText != null) {
            LogUtil.langGe("TTDownLoadListener  onIdle");
            downLoadText.setText("开始下载");
        }
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        if (!isValid()) {
            return;
        }
        if (downLoadText != null) {
            LogUtil.langGe("TTDownLoadListener  onDownloadActive");
            // A total of zero or less means the size is unknown, so the label shows 0%; this also
            // keeps the division below from dividing by zero.
            if (totalBytes <= 0) {
                downLoadText.setText("0%");
            } else {
                // For example, currBytes 512 of totalBytes 2048 gives 512*100/2048 = 25, shown as
                // "下载中 25%". Multiplying before dividing keeps integer precision.
                downLoadText.setText((currBytes * 100 / totalBytes) + "%");
            }
            // Prefixes the percentage just written, so the view's text is set twice per callback
            // and ends as the status word followed by the percentage.
            downLoadText.setText("下载中 " + downLoadText.getText());
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        if (!isValid()) {
            return;
        }
        if (downLoadText != null) {
            LogUtil.langGe("TTDownLoadListener  onDownloadPaused");
            if (totalBytes <= 0) {
                downLoadText.setText("0%");
            } else {
                downLoadText.setText((currBytes * 100 / totalBytes) + "%");
            }
            // Same two-step write with the paused prefix; for example 1024 of 4096 bytes gives
            // 1024*100/4096 = 25, shown as "下载暂停 25%".
            downLoadText.setText("下载暂停 " + downLoadText.getText());
        }
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        if (!isValid()) {
            return;
        }
        LogUtil.langGe("TTDownLoadListener  onDownloadFailed");
        if (downLoadText != null) {
            downLoadText.setText("重新下载");
        }
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if (!isValid()) {
            return;
        }
        LogUtil.langGe("TTDownLoadListener  onDownloadFinished");
        if (downLoadText != null) {
            downLoadText.setText("点击安装");
        }
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        if (!isValid()) {
            return;
        }
        LogUtil.langGe("TTDownLoadListener  onInstalled");
        if (downLoadText != null) {
            downLoadText.setText("点击打开");
        }
    }

    /**
     * False when no reference was kept, when the Activity has been reclaimed, or when it is
     * finishing; the callbacks use this so they never touch views of a closed screen.
     */
    private boolean isValid() {
        if (activity == null) {
            return false;
        }
        Activity act = activity.get();
        return act != null && !act.isFinishing();
    }
}
