/*
 * One ad source, matched to an SdkListModel by sdkType, carrying its slot data and a level.
 */
package com.torvoro.baselibrary.ad.model;

public class AdModel {


    public AdDataModel data;
    public int sdkType;
    public int currentLevel = 0;

    @Override
    public String toString() {
        return "AdModel{" +
                "data=" + data +
                ", sdkType=" + sdkType +
                '}';
    }
}
