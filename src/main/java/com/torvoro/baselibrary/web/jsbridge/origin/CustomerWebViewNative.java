package com.torvoro.baselibrary.web.jsbridge.origin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView used from layouts. http and https links open inside this view instead of a browser, so
 * Back can step through them.
 */
public class CustomerWebViewNative extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public CustomerWebViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other schemes are left to the WebView's default handling.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }
}
