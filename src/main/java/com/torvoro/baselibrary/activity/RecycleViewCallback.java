/*
 * Callback that reports a clicked item's position together with its view.
 */
package com.torvoro.baselibrary.activity;

import android.view.View;

public interface RecycleViewCallback {
    void onItemClickPosition(int position, View view);
}
