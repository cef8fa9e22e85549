/*
 * Holds a network's app id as text; toString quotes it for logging.
 */
package com.torvoro.baselibrary.ad.model;

public class SdkModel {
    public String appId;

    @Override
    public String toString() {
        return "SdkModel{" +
                "appId='" + appId + '\'' +
                '}';
    }
}
