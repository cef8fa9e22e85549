package com.torvoro.baselibrary.ad.impls;

import android.view.View;

/**
 * Events of an ad rendered into a view. On success the view comes together with its width and
 * height.
 */
public interface ShowStaticCallback {

    /**
     * 渲染出错 error
     */
    void onRenderFail(String error);

    /**
     * 渲染 成功 看到广告了
     *
     * @param view   广告view
     * @param width  宽
     * @param height 高
     */
    void onRenderSuccess(View view, float width, float height);

    /**
     * 广告点击
     */
    void onAdClicked(View view, int type);

    /**
     * 广告关闭 callback
     */
    void onADClosed();
}
