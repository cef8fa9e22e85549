/*
 * prepareResourcse starts a new thread for each call, and that thread runs download. download
 * makes a blocking OkHttp call, streams the body into a file named after the URL's last path
 * segment and posts every callback through mainHandler. All calls share one client through a
 * lazily created singleton.
 */
package com.torvoro.baselibrary.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file on its own thread into the "download" folder of the app's external cache dir
 * (or its cache dir), the folder the FileProvider shares for installs. Callbacks arrive on the
 * main thread: progress in percent while the size is known, then success with the file's path or
 * failure.
 */
public class DownLoaderUtil {
    private static final String DOWNLOAD_DIR = "download";

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DownLoaderUtil getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * JVM class initialisation creates INSTANCE once, on the first getInstance call, with no
     * explicit locking.
     */
    private static class Holder {
        private static final DownLoaderUtil INSTANCE = new DownLoaderUtil();
    }

    private DownLoaderUtil() {
    }

    public void prepareResourcse(final String url, final DownLoadOKCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, callback);
            }
        }).start();
    }

    private void download(String url, final DownLoadOKCallback callback) {
        File file = null;
        try {
            Request request = new Request.Builder().url(url).build();
            // The try-with-resources closes the response, and so frees the connection, on the
            // early return as well as on exceptions.
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body posts a failure and returns before any file
                // is created, so the success post below is never reached.
                if (!response.isSuccessful() || body == null) {
                    LogUtil.langGe("download fail " + response.code() + " " + url);
                    postFail(callback);
                    return;
                }
                File dir = new File(UIUtils.getExternalCacheDir(), DOWNLOAD_DIR);
                if (!dir.exists()) dir.mkdirs();
                // response.request() is the request that produced the final response, after any
                // redirects. For example, a URL ending in /files/app.apk saves to
                // download/app.apk.
                List<String> segments = response.request().url().pathSegments();
                file = new File(dir, segments.get(segments.size() - 1));
                // contentLength is -1 when the server sends no length; the total > 0 check below
                // then skips every progress post.
                long total = body.contentLength();
                long current = 0;
                int lastPercent = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        if (total > 0) {
                            // The multiply happens in long before the divide, so 4096 of 10000
                            // bytes gives 40, not 0. Posting only on change caps the posts at 101.
                            final int percent = (int) (current * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onDownloading(percent);
                                    }
                                });
                            }
                        }
                    }
                }
            }
            // Reached only after both streams closed without an exception, so the file is complete
            // when success is posted.
            final String path = file.getAbsolutePath();
            LogUtil.langGe("download ok " + path);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDownloadSuccess(path);
                }
            });
        } catch (Exception e) {
            LogUtil.langGe("download fail " + e.getMessage());
            // A file created before the failure is deleted, so no partial download stays in the
            // folder.
            if (file != null) file.delete();
            postFail(callback);
        }
    }

    /**
     * Every failure path goes through here, so onDownloadFail also runs on the main thread.
     */
    private void postFail(final DownLoadOKCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadFail();
            }
        });
    }
}
