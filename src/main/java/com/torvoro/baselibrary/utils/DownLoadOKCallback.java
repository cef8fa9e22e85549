/*
 * Callback for a download: progress updates, then either success with the file path or failure.
 */
package com.torvoro.baselibrary.utils;

public interface DownLoadOKCallback {
    void onDownloading(int progress);  // 下载进度发生改变时回调此接口
    void onDownloadSuccess(String path); // 下载成功   路径
    void onDownloadFail();
}
