/*
 * Black banner overlay whose hand image slides across once while fading, after which the view
 * hides itself. The constructor chain inflates the layout and then builds and starts the animation
 * right away. Detaching ends the animation and drops the set.
 */
package com.renvivan.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvoro.baselibrary.utils.UIUtils;
import com.renvivan.xfty.R;

public class CustomerBannerHandView extends LinearLayout {

    ImageView imgHand;
    int animationWidth = 0;
    AnimatorSet animatorSet;
    int animationCount = 0;

    public CustomerBannerHandView(Context context) {
        this(context, null);
    }

    public CustomerBannerHandView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CustomerBannerHandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        animationCount = 0;
        View view = LayoutInflater.from(context).inflate(R.layout.view_banner_hand, this);
        setOrientation(VERTICAL);
        view.setBackgroundColor(getResources().getColor(R.color.bg_black));
        imgHand = view.findViewById(R.id.banner_hang_img);
        initAnimation();
    }

    private void initAnimation() {
        if (imgHand != null) {
            // The hand travels half of the screen width minus 100dp. For example, a 1080 px screen
            // at density 3 gives (1080 - 300) / 2 = 390, so the hand moves from -390 to +390 px.
            final int mWidth = (UIUtils.getScreenWidth() - UIUtils.dip2px(100f)) / 2;
            animationWidth = mWidth;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgHand, "translationX", -mWidth, mWidth);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imgHand, "alpha", 1f, 0.1f);
            animatorSet = new AnimatorSet();
            // The duration applies to both child animators, which run together: they move the hand
            // and fade it from alpha 1 to 0.1 over one second.
            animatorSet.setDuration(1000);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the single run finishes, the whole view becomes GONE, not just the
                    // hand.
                    setVisibility(GONE);
                }
            });
            animatorSet.playTogether(alphaAnimator, objectAnimator);
            startRunAnimation();
        }
    }

    private void startRunAnimation() {
        if (animatorSet != null) {
            animationCount++;
            animatorSet.start();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (imgHand != null && animatorSet != null) {
            // end() jumps the running animation to its final values; nulling the set turns later
            // startRunAnimation calls into no-ops.
            animatorSet.end();
            animatorSet = null;
        }
    }
}
