/*
 * One inventory slot's settings and its ad sources, read by AdContants.setAdShowDatasPlus.
 */
package com.torvoro.baselibrary.ad.model;

import java.util.List;

public class AdInventoryModel {

    /**
     * AdContants also handles 5 for banner and 6 for its own ads.
     */
    public int inventoryType;      //广告位类型：  1 视频  2 开屏  3 图片信息流  4插屏
    /**
     * Copied into the matching cache count in AdContants.
     */
    public int cacheSize = 1;       // 缓存大小
    public boolean polling = false;   //是否轮询
    public double skipFirstProb = (double) 1/2;    // 跳过百分比
    public int balanceNum = 0;  //平衡值
    /**
     * Copied into the AdContants back level, the amount a position counter rolls back by.
     */
    public int backLevel = 2;   //回退等级
    public boolean openDislike = false;   //是否开启dislike
    public List<AdModel> list;

    @Override
    public String toString() {
        return "AdInventoryModel{" +
                "inventoryType=" + inventoryType +
                ", cacheSize=" + cacheSize +
                ", balanceNum=" + balanceNum +
                ", skipFirstProb=" + skipFirstProb +
                ", list=" + list +
                '}';
    }
}
