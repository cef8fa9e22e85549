/*
 * Delivers DrawAdActivity's delayed messages back to it, sending countdown ticks to
 * updateCountDown and swipe hints to splashThreeSecond, while a soft reference keeps queued
 * messages from holding the activity strongly.
 */
package com.torvoro.baselibrary.activity;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.SoftReference;

public class MineHandler extends Handler {

    private SoftReference<DrawAdActivity> softReference;

    public MineHandler( DrawAdActivity activity) {
        super();
        softReference = new SoftReference<>(activity);
    }
    @Override
    public void handleMessage(@NonNull Message msg) {
        // Messages that arrive after the reference is cleared are dropped.
        if (softReference != null && softReference.get() != null) {
            if (msg.what == DrawAdActivity.MSG_COUNT_DOWN) {
                softReference.get().updateCountDown();
            } else if (msg.what == DrawAdActivity.MSG_SLIDE_HINT) {
                softReference.get().splashThreeSecond();
            }
        }
    }
}
