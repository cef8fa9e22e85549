/*
 * Hosts the Unity player and layers native ad containers over it: a bottom banner, a bottom feed
 * and a full-screen splash area, each built by initViews and kept hidden until used. The UnityJava
 * bridge starts splash ads and calls back into the public methods here to shrink and clear them,
 * and those methods move their work onto the UI thread first.
 */
package org.zenbevio.java;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.actv.ActivityManagerUtil;
import com.qq.e.ads.splash.SplashAD;
import com.unity3d.player.UnityPlayerActivity;
import com.renvivan.common.activity.WebViewActivity;
import com.renvivan.common.utils.SplashZoomOutManager;

public class GameActivity extends UnityPlayerActivity {


    /**
     * Bridge to the game side; for instances that are not the task root it stays null until
     * GetUnityJava is first called.
     */
    private UnityJava mUnityJava;
    private FrameLayout feedRoot;
    private FrameLayout bannerRoot;
    private FrameLayout splashView;
    private ViewGroup zoomOutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the task-root instance sets up the bridge and containers; a second instance stacked
        // on an existing task skips both.
        if (isTaskRoot()) {
            mUnityJava = new UnityJava(this);
            // Containers are added one second after creation, so until then getStaticRoot,
            // getBannerRoot and getSplashRoot return null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initViews();
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared flag is cleared before the splash is shown, so each time the flag is set,
        // only one resume shows a splash.
        if (ActivityManagerUtil.getInstance().getCanShowSplash()) {
            ActivityManagerUtil.getInstance().showSplash(false);
            showSplash();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each instance releases the bridge it holds, made in onCreate or lazily by GetUnityJava.
        if (mUnityJava != null) {
            mUnityJava.onDestory();
        }
    }

    public UnityJava GetUnityJava() {
        if (mUnityJava == null) {
            mUnityJava = new UnityJava(this);
        }
        return mUnityJava;
    }


    public FrameLayout getStaticRoot() {
        return feedRoot;
    }

    public FrameLayout getBannerRoot() {
        return bannerRoot;
    }

    //开屏容器
    public FrameLayout getSplashRoot() {
        return splashView;
    }

    //移除开屏，释放内存
    public void removeSplashView() {
        // Children are removed and the container is hidden, but it stays attached so that
        // showSplash can reuse it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splashView != null) {
                    splashView.removeAllViews();
                    splashView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 清理下zoomOutView
     */
    public void cleanZoomOut() {
        // The view from the zoom-out manager is detached and the field cleared, so a repeated call
        // does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (zoomOutView != null) {
                    UIUtils.removeFromParent(zoomOutView);
                    zoomOutView = null;
                }
            }
        });

    }

    public void ZoomOutSplashView(AdCacheModel cacheModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SplashZoomOutManager splashZoomOutManager = SplashZoomOutManager.getInstance();
                // Only the first child is treated as the splash ad view; if there is none, the
                // container is just cleared and hidden.
                View splash = splashView.getChildAt(0);
                if (splash == null) {
                    removeSplashView();
                    return;
                }
                splash.setVisibility(View.VISIBLE);
                ViewGroup mDecorView = findViewById(android.R.id.content);
                // The content view serves as both parent arguments; the returned view is kept so
                // that cleanZoomOut can detach it later.
                zoomOutView = splashZoomOutManager.startZoomOut(splash, mDecorView, mDecorView, new SplashZoomOutManager.AnimationCallBack() {
                    @Override
                    public void animationStart(int animationTime) {

                    }

                    @Override
                    public void animationEnd() {
                        // The cached ad is told the animation finished only when it is a splash
                        // ad; other ad objects get no notice.
                        Object ad = cacheModel.getAd();
                        if (ad instanceof SplashAD) {
                            SplashAD splashAD = (SplashAD) ad;
                            splashAD.zoomOutAnimationFinish();
                        }
                    }
                });
                // This already runs on the UI thread, so the container is cleared and hidden right
                // after the zoom-out starts.
                removeSplashView();
            }
        });
    }


    //初始化广告位
    public void initViews() {
        FrameLayout.LayoutParams staticParam;

        //banner容器
        bannerRoot = new FrameLayout(this);
        // Banner and feed share the same bottom-anchored, full-width, content-height layout on
        // white; feed is added later, so it draws above the banner when both are visible.
        staticParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        staticParam.gravity = Gravity.BOTTOM;
        bannerRoot.setBackgroundColor(Color.WHITE);
        mUnityPlayer.addView(bannerRoot, staticParam);

        feedRoot = new FrameLayout(this);
        staticParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        staticParam.gravity = Gravity.BOTTOM;
        feedRoot.setBackgroundColor(Color.WHITE);
        mUnityPlayer.addView(feedRoot, staticParam);

        bannerRoot.setVisibility(View.GONE);
        feedRoot.setVisibility(View.GONE);


        //开屏容器
        splashView = new FrameLayout(this);
        // The splash container is added last and fills the player, so it draws above both bottom
        // containers.
        FrameLayout.LayoutParams splashParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashParam.gravity = Gravity.BOTTOM;
        mUnityPlayer.addView(splashView, splashParam);
        splashView.setVisibility(View.GONE);


    }

    void showSplash() {
        splashView.setVisibility(View.VISIBLE);
        // Height is reset to full screen before the bridge loads the ad, and clickable makes the
        // container take touches so they don't reach the game beneath.
        splashView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        splashView.setClickable(true);
        GetUnityJava().openAgainShowSplashAd();
    }

    public void OpenWebPage(final String Url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GameActivity.this, WebViewActivity.class);
                // The URL reaches the web page screen under the "webUrl" extra.
                intent.putExtra("webUrl", Url);
                startActivity(intent);
            }
        });
    }
}
