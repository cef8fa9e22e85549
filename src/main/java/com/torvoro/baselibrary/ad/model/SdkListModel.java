/*
 * A per-network ad configuration: an integer sdkType, an SdkModel holding the app id, and one list
 * of AdModel entries for each placement kind (video, static, insert, splash, banner, customer).
 */
package com.torvoro.baselibrary.ad.model;

import java.util.ArrayList;
import java.util.List;

public class SdkListModel {
    public int sdkType;
    public SdkModel data;
    /**
     * The lists start out empty instead of null, so entries can be added straight away without a
     * null check.
     */
    public List<AdModel> videoDatas = new ArrayList<>();
    public List<AdModel> staticDatas = new ArrayList<>();
    public List<AdModel> insertDatas = new ArrayList<>();
    public List<AdModel> splashDatas = new ArrayList<>();

    public List<AdModel> bannerDatas = new ArrayList<>();


    public List<AdModel> customerDatas = new ArrayList<>();


    /**
     * customerDatas is left out of this text, so log output does not show customer entries.
     */
    @Override
    public String toString() {
        return "SdkListModel{" +
                "sdkType=" + sdkType +
                ", data=" + data +
                ", videoDatas=" + videoDatas +
                ", staticDatas=" + staticDatas +
                ", insertDatas=" + insertDatas +
                ", splashDatas=" + splashDatas +
                ", bannerDatas=" + bannerDatas +
                '}';
    }
}
