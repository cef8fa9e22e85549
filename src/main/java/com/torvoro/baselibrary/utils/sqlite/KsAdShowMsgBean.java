/*
 * Holds one row of the ks_showMsg table: the number of times an ad with a given type and code id
 * was shown. The three-argument constructor leaves id at 0 for rows not yet stored; the DAO builds
 * read rows with the four-argument one.
 */
package com.torvoro.baselibrary.utils.sqlite;

import java.io.Serializable;

/**
 * 快手广告展示数据持久化
 */
public class KsAdShowMsgBean implements Serializable {

    public int id;
    public int showCount;//展示次数
    public int adType;
    public String codeId;

    public KsAdShowMsgBean(int adType, int count, String codeId) {
        this.showCount = count;
        this.adType = adType;
        this.codeId = codeId;
    }
    public KsAdShowMsgBean(int id,int adType, int count, String codeId) {
        this.id = id;
        this.showCount = count;
        this.adType = adType;
        this.codeId = codeId;
    }




    @Override
    public String toString() {
        return "VideoPlayMsgBean{" +
                "id=" + id +
                ", showCount=" + showCount +
                ", adType=" + adType +
                ", codeId=" + codeId +
                '}';
    }
}
