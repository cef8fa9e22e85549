/*
 * Pairs an ad view object of any type with its AdType code, which the draw list uses as its row
 * view type.
 */
package com.torvoro.baselibrary.adapters;

import com.torvoro.baselibrary.ad.AdType;

public class DrawItem<T> {
    @AdType
    public int adType;
    public T adView;

    public DrawItem(@AdType int adType, T adView) {
        this.adType = adType;
        this.adView = adView;
    }
}
