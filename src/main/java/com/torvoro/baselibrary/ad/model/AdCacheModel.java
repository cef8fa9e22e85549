/*
 * Wraps one loaded reward-video ad, or a list of ads, together with the cache metadata a caller
 * attaches: a cache flag, a timestamp, a level, the ad type and the slot code id. The main work is
 * getShowAdDataModel, which picks an extractor by adType. The extractor casts the single ad to its
 * SDK class, reads private fields through reflection, and parses the JSON text it finds with Gson
 * into SDKDataModel types. The result is copied into a ShowAdDataModel tagged with the DSP and
 * this codeId. adType must be set to match the stored ad's class before the call. adLists is never
 * consulted there.
 */
package com.torvoro.baselibrary.ad.model;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.torvoro.baselibrary.ad.AdType;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

public class AdCacheModel<T> {

    /**
     * Only stored and returned here; setCache writes it and isCache reads it.
     */
    private boolean isCache = false;
    /**
     * Written by setCurrentTime with whatever value the caller passes; the class does not read a
     * clock itself.
     */
    private long cacheTime = 0;
    private int currentLevel = 0;
    /**
     * Compared against AdType.TT_REWARD, GDT_REWARD and KS_REWARD to choose the extractor; any
     * other value makes getShowAdDataModel return null.
     */
    private @AdType
    int adType;
    /**
     * Each constructor fills only one of ad and adLists, so the other stays null until setAd or
     * setAdLists is called.
     */
    private T ad;
    private List<T> adLists;
    private String codeId;

    public void setAd(T ad){
        this.ad = ad;
    }

    public AdCacheModel(T data) {
        this.ad = data;
    }

    public AdCacheModel(List<T> datas) {
        this.adLists = datas;
    }


    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCurrentTime(long time) {
        this.cacheTime = time;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setAdLists(List<T> adLists) {
        this.adLists = adLists;
    }

    /**
     * True only when there is no single ad and the list is null or empty, e.g. ad null with an
     * empty list gives true, while ad null with a one-element list gives false.
     */
    public boolean isNull() {
        return ad == null && (adLists == null || adLists.size() == 0);
    }

    public T getAd() {
        return ad;
    }

    public List<T> getAdLists() {
        return adLists;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }


    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }

    public String getCodeId() {
        return codeId;
    }
    
    /**
     * The cast runs before each extractor's try block, so an ad whose class does not match adType
     * throws ClassCastException here. A null ad passes the cast and then makes the extractor
     * return null.
     */
    public ShowAdDataModel getShowAdDataModel() {
        ShowAdDataModel dataModel = null;
        if (adType == AdType.TT_REWARD) {
            dataModel = privateTTTakeAdData((TTRewardVideoAd) ad);
        } else if (adType == AdType.GDT_REWARD) {
            dataModel = privateGDTTakeAdData((RewardVideoAD) ad);
        } else if (adType == AdType.KS_REWARD) {
            dataModel = privateKSTakeAdData((KsRewardVideoAd) ad);
        }
        return dataModel;
    }
    

    /**
     * Any failure along the reflection chain or in the JSON parse is printed and turned into a
     * null result. An empty adInfo still returns a model carrying only dsp and codeId.
     */
    private ShowAdDataModel privateKSTakeAdData(KsRewardVideoAd ad) {
        try {
            ShowAdDataModel showAdDataModel = new ShowAdDataModel();
            showAdDataModel.dsp = DspType.ks;
            showAdDataModel.data = new ShowAdDataModel.DataMsgModel();
            showAdDataModel.codeId = codeId;
            // Reads field "b" of the ad, then the string field "mOriginJString" of that object,
            // which holds the JSON parsed below.
            Field field = ad.getClass().getDeclaredField("b");
            field.setAccessible(true);
            Object objB = field.get(ad);
            Field originField = objB.getClass().getDeclaredField("mOriginJString");
            originField.setAccessible(true);
            String objAdInfo = (String) originField.get(objB);
            SDKDataModel.KSDataModel ksDataModel = new Gson().fromJson(objAdInfo, SDKDataModel.KSDataModel.class);
            // Only the first adInfo entry is used; further entries are ignored.
            if (ksDataModel.adInfo != null && ksDataModel.adInfo.size() > 0) {
                SDKDataModel.KSDataModel.AdInfoBean.AdBaseInfoBean
                        infoBean = ksDataModel.adInfo.get(0).adBaseInfo;
                if (infoBean != null) {
                    showAdDataModel.data.corporation = infoBean.corporationName;
                    // String.valueOf turns the numeric industry id into text, e.g. 1004 becomes
                    // "1004".
                    showAdDataModel.data.industryId = String.valueOf(infoBean.industryFirstLevelId);
                    showAdDataModel.data.applicationId = infoBean.appPackageName;
                    showAdDataModel.data.product = infoBean.productName;
                }
            }
            return showAdDataModel;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "AdCacheModel{" +
                "codeId='" + codeId + '\'' +
                ", isCache=" + isCache +
                ", adType=" + adType +
                '}';
    }

    /**
     * Only a failure to read field "b", or a null value in it, yields null. The three later
     * lookups each sit in their own try block, so if one field is missing the model still returns
     * with whatever the other lookups filled in.
     */
    private ShowAdDataModel privateTTTakeAdData(TTRewardVideoAd ttRewardVideoAd) {
        Object obj;
        try {
            Field field = ttRewardVideoAd.getClass().getDeclaredField("b");
            field.setAccessible(true);
            obj = field.get(ttRewardVideoAd);
        } catch (Exception e) {
            return null;
        }

        if (obj == null) {
            return null;
        }

        ShowAdDataModel showAdDataModel = new ShowAdDataModel();
        showAdDataModel.dsp = DspType.csj;
        showAdDataModel.data = new ShowAdDataModel.DataMsgModel();
        showAdDataModel.codeId = codeId;

        try {
            //价格 amount
            Field innerT = obj.getClass().getDeclaredField("v");
            innerT.setAccessible(true);
            String msgT = (String) innerT.get(obj);
            SDKDataModel.TTDataModel.TTTDataModel tttDataModel =  new Gson().fromJson(msgT, SDKDataModel.TTDataModel.TTTDataModel.class);
            showAdDataModel.data.price = String.valueOf(tttDataModel.pricing);
        } catch (Exception e){
        }

        try {
            // Field "az" holds JSON with the developer, app name and package; an empty or null
            // package name is stored as "unknow" rather than left blank.
            Field innerAH = obj.getClass().getDeclaredField("az");
            innerAH.setAccessible(true);
            String msgAH = (String)innerAH.get(obj);
            SDKDataModel.TTDataModel.TTAHDataModel ttahDataModel = new Gson().fromJson(msgAH, SDKDataModel.TTDataModel.TTAHDataModel.class);
            showAdDataModel.data.corporation = ttahDataModel.developer_name;
            showAdDataModel.data.product = ttahDataModel.app_name;
            if (TextUtils.isEmpty(ttahDataModel.package_name)) {
                showAdDataModel.data.applicationId = "unknow";
            } else {
                showAdDataModel.data.applicationId = ttahDataModel.package_name;
            }
        } catch (Exception e) {
        }

        try {
            // Field "u" is read as the product only when the "az" step left product empty or null,
            // so a name found there is never overwritten.
            if (TextUtils.isEmpty(showAdDataModel.data.product)) {
                //产品 product
                Field innerM = obj.getClass().getDeclaredField("u");
                innerM.setAccessible(true);
                String msgM = (String)innerM.get(obj);
                showAdDataModel.data.product = msgM;
            }
        } catch (Exception e){
        }
        return showAdDataModel;

    }

    /**
     * Walks a chain of declared fields: "a" on the grandparent class of the ad's runtime class,
     * then "a", then "l", then "I" on that object's superclass. The last of these is a JSONObject,
     * which is serialised back to text for Gson. Any missing link throws, and the exception is
     * printed and mapped to null.
     */
    private ShowAdDataModel privateGDTTakeAdData(RewardVideoAD rewardVideoAD) {
        try {
            Field field = rewardVideoAD.getClass().getSuperclass().getSuperclass().getDeclaredField("a");
            field.setAccessible(true);
            Object objC = field.get(rewardVideoAD);
            Field fieldA = objC.getClass().getDeclaredField("a");
            fieldA.setAccessible(true);
            Object objA = fieldA.get(objC);
            Field fieldI = objA.getClass().getDeclaredField("l");
            fieldI.setAccessible(true);
            Object objI = fieldI.get(objA);
            Field fieldE = objI.getClass().getSuperclass().getDeclaredField("I");
            fieldE.setAccessible(true);
            JSONObject objE = (JSONObject) fieldE.get(objI);
            SDKDataModel.GDTDataModel gdtDataModel = new Gson().fromJson(objE.toString(), SDKDataModel.GDTDataModel.class);

            ShowAdDataModel showAdDataModel = new ShowAdDataModel();
            showAdDataModel.dsp = DspType.gdt;
            showAdDataModel.data = new ShowAdDataModel.DataMsgModel();
            showAdDataModel.codeId = codeId;
            showAdDataModel.data.corporation = gdtDataModel.corporation_name;
            showAdDataModel.data.industryId = String.valueOf(gdtDataModel.ad_industry_id);
            showAdDataModel.data.price = gdtDataModel.price;
            // Without ext, applicationId and product stay unset while corporation, industry and
            // price are still filled.
            if (gdtDataModel.ext != null) {
                showAdDataModel.data.applicationId = gdtDataModel.ext.packagename;
                showAdDataModel.data.product = gdtDataModel.ext.appname;
            }
            return showAdDataModel;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



}
