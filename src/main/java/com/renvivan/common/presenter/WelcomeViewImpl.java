/*
 * View contract for the welcome screen: gives access to the splash container and host activity,
 * clears or shrinks the splash ad, and moves on to the main activity or home fragment.
 */
package com.renvivan.common.presenter;

import android.view.ViewGroup;

import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.base.BaseActivity;

public interface WelcomeViewImpl {

    /**
     * 动画的view
     */
    ViewGroup getSplashView();

    void removeSplashViewChild();

    /**
     * 跳转至mainActivity
     */
    void goToMainActivity();

    /**
     * 跳转至HomeFragment
     */
    void showHomeFragment();

    BaseActivity getActivity();

    void ZoomOutSplashView(AdCacheModel model);

    void cleanZoomOut();
}
