/*
 * A record of one shown ad. The app id and user id are captured when the object is created, and
 * the caller fills in the network, the placement code and a DataMsgModel of advertiser details.
 */
package com.torvoro.baselibrary.ad.model;

import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.utils.PrefUtil;

public class ShowAdDataModel {
    public int appId = AppInfo.appId();
    /**
     * Read from the "USERID" preference at construction, with 0 passed as the fallback, so a later
     * change to the preference does not update this object.
     */
    public long userId = PrefUtil.getLong("USERID", 0);

    public int version = 1;
    public DspType dsp;
    public String codeId;
    public DataMsgModel data;

    /**
     * codeId is not part of this text.
     */
    @Override
    public String toString() {
        return "ShowAdDataModel{" +
                "appId=" + appId +
                ", userId=" + userId +
                ", version=" + version +
                ", dsp=" + dsp +
                ", data=" + data +
                '}';
    }

    /**
     * All advertiser fields, including industryId and price, are strings, so numeric values have
     * to be converted to text before they are stored here.
     */
    public static class DataMsgModel {
        public String corporation;
        public String product;
        public String applicationId;
        public String industryId;
        public String price;

        @Override
        public String toString() {
            return "DataMsgModel{" +
                    "corporation='" + corporation + '\'' +
                    ", product='" + product + '\'' +
                    ", applicationId='" + applicationId + '\'' +
                    ", industryId='" + industryId + '\'' +
                    ", price='" + price + '\'' +
                    '}';
        }
    }
}
