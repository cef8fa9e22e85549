package com.renvivan.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shrinks a finished splash ad into a small floating window at the bottom-right corner.
 */
public class SplashZoomOutManager {

    private static final int ANIMATION_TIME = 600;
    /** Final size as a fraction of the splash view's size. */
    private static final float ZOOM_OUT_SCALE = 0.3f;
    /** Gap to the corner, in dp. */
    private static final int MARGIN_DP = 16;

    private static SplashZoomOutManager instance;

    private SplashZoomOutManager() {
    }

    public static SplashZoomOutManager getInstance() {
        synchronized (SplashZoomOutManager.class) {
            if (instance == null) instance = new SplashZoomOutManager();
        }
        return instance;
    }

    /**
     * Moves splash out of its parent into a new FrameLayout added to decorView at the same place
     * and size, then animates that container down to ZOOM_OUT_SCALE into the bottom-right corner
     * of splashParent. Must run on the main thread.
     *
     * @return the floating container; the caller removes it from decorView when done
     */
    public FrameLayout startZoomOut(View splash, ViewGroup decorView, ViewGroup splashParent, AnimationCallBack animationCallBack) {
        int[] splashLocation = new int[2];
        splash.getLocationOnScreen(splashLocation);
        int[] decorLocation = new int[2];
        decorView.getLocationOnScreen(decorLocation);
        int[] parentLocation = new int[2];
        splashParent.getLocationOnScreen(parentLocation);
        int width = splash.getWidth();
        int height = splash.getHeight();

        ((ViewGroup) splash.getParent()).removeView(splash);
        FrameLayout zoomOutContainer = new FrameLayout(decorView.getContext());
        zoomOutContainer.addView(splash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decorView.addView(zoomOutContainer, new ViewGroup.LayoutParams(width, height));

        // Positions are translations from decorView's padded top-left corner, where the container
        // is laid out.
        float startX = splashLocation[0] - decorLocation[0] - decorView.getPaddingLeft();
        float startY = splashLocation[1] - decorLocation[1] - decorView.getPaddingTop();
        float margin = MARGIN_DP * decorView.getResources().getDisplayMetrics().density;
        float endX = parentLocation[0] - decorLocation[0] - decorView.getPaddingLeft()
                + splashParent.getWidth() - margin - width * ZOOM_OUT_SCALE;
        float endY = parentLocation[1] - decorLocation[1] - decorView.getPaddingTop()
                + splashParent.getHeight() - margin - height * ZOOM_OUT_SCALE;

        zoomOutContainer.setPivotX(0);
        zoomOutContainer.setPivotY(0);
        zoomOutContainer.setTranslationX(startX);
        zoomOutContainer.setTranslationY(startY);
        zoomOutContainer.animate()
                .scaleX(ZOOM_OUT_SCALE)
                .scaleY(ZOOM_OUT_SCALE)
                .translationX(endX)
                .translationY(endY)
                .setDuration(ANIMATION_TIME)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animationCallBack.animationStart(ANIMATION_TIME);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationCallBack.animationEnd();
                    }
                })
                .start();
        return zoomOutContainer;
    }

    public interface AnimationCallBack {
        void animationStart(int animationTime);

        void animationEnd();
    }
}
