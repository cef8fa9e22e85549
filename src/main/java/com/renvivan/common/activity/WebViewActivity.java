/*
 * Shows one web page in a full-screen activity. The address arrives as the "webUrl" intent extra,
 * and the embedded web view is looked up in initViews and loaded in requestNetWork. The view is
 * then resumed and paused along with the activity and destroyed with it. Back presses step through
 * the page history before they leave the screen.
 */
package com.renvivan.common.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.torvoro.baselibrary.base.BaseActivity;
import com.torvoro.baselibrary.utils.TToast;
import com.torvoro.baselibrary.web.jsbridge.origin.CustomerWebViewNative;
import com.renvivan.xfty.R;

public class WebViewActivity extends BaseActivity {

    private CustomerWebViewNative web_view;

    @Override
    protected void requestNetWork() {
        // This relies on initViews having already found web_view. When the extra is missing or
        // empty, nothing is loaded and the view stays blank.
        Intent intent = getIntent();
        if (intent != null) {
            webUrl = intent.getStringExtra("webUrl");
            if (!TextUtils.isEmpty(webUrl))
                web_view.loadUrl(webUrl);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initViews() {
        web_view = findViewById(R.id.web_view);
    }

    private String webUrl;

    @Override
    public void onBackPressed() {
        if (web_view != null) {
            // Back goes one page back in the web view's history. Only when there is no earlier
            // page does the activity itself handle the press.
            if (web_view.canGoBack()) {
                web_view.goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (web_view != null) {
            // The web view is torn down before the base class finishes destroying the activity.
            web_view.destroy();
        }
        TToast.reset();
        super.onDestroy();
    }

    @Override
    protected void setWindowFlag() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (web_view != null){
            web_view.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (web_view != null){
            web_view.onPause();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }
}
