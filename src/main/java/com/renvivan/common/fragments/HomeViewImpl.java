/*
 * View contract for a home screen that hosts splash, static and banner ad containers, shrinks or
 * removes the splash ad, and reports an installed package.
 */
package com.renvivan.common.fragments;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvoro.baselibrary.ad.model.AdCacheModel;

public interface HomeViewImpl {

    ViewGroup getSplashRoot();

    ViewGroup getStaticRoot();

    FrameLayout getBannerRoot();

    void ZoomOutSplashView(AdCacheModel model);

    void cleanZoomOut();

    void removeSplashView();

    Activity getActivityContext();

    void installApkSuccess(String packageName);
}
