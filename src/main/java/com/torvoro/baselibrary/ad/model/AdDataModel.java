/*
 * Identifies one ad slot by its code id and an ad type number.
 */
package com.torvoro.baselibrary.ad.model;

public class AdDataModel {

    public String codeId;
    public int adType;

    @Override
    public String toString() {
        return "AdDataModel{" +
                "codeId='" + codeId + '\'' +
                ", adType=" + adType +
                '}';
    }
}
