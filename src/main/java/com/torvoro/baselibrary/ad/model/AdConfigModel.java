/*
 * Root of the ad configuration: a log flag, the list of SDKs to initialise and the per-inventory
 * ad lists.
 */
package com.torvoro.baselibrary.ad.model;

import java.util.List;

public class AdConfigModel {
    public boolean log = false;
    public List<SdkListModel> initList;
    public List<AdInventoryModel> inventoryList;

    @Override
    public String toString() {
        return "AdConfigModel{" +
                "log=" + log +
                "initList=" + initList +
                ", inventoryList=" + inventoryList +
                '}';
    }
}
