/*
 * Holds the ad library's global static state. initSdkListModel loads the SDK list, and
 * setAdShowDatasPlus then appends each inventory's AdModels to the matching SDK entry and stores
 * that inventory's cache size and back level. Each ad kind keeps a position counter that setXPos
 * raises by one and backLevelXPos lowers by its back level, never below zero. These mutators
 * synchronise on the class, and the volatile fields let the plain getters read the latest value.
 * The SDK list must be loaded before setAdShowDatasPlus runs, or no AdModels are attached.
 */
package com.torvoro.baselibrary.ad.model;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.gdt.GDTAdManagerHolder;
import com.torvoro.baselibrary.ad.ks.KSAdManagerHolder;
import com.torvoro.baselibrary.ad.tt.TTAdManagerHolder;
import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdContants {

    public static final long DELAY_TIME = 500;                 //延迟加载时间

//  ----------------广告缓存部分开始-------------------
    private static volatile int videoPos = 0;                       //视频缓存位置
    /**
     * Default 1 until a type 1 inventory supplies its cacheSize.
     */
    private static int videoCacheCount = 1;                         //视频缓存数量
    /**
     * Amount backLevelVideoPos subtracts from videoPos; replaced by a type 1 inventory's
     * backLevel.
     */
    private static int videoBackLevel = 4;                          //视频缓存回退位置

    private static volatile int ImagePos = 0;                       //图片缓存位置
    private static int imageCacheCount = 1;                         //图片广告缓存数量
    private static int imageBackLevel = 2;                          //图片缓存回退位置
    /**
     * Changed only by a type 3 inventory in setAdShowDatasPlus.
     */
    private static boolean openDislike = false;                     //默认关闭dislike

    private static int insertBackLevel = 2;                         //插屏广告缓存位置
    private static int insertCacheCount = 1;
    private static volatile int InsertPos = 0;


    private static int splashBackLevel = 2;                         //开屏广告缓存位置
    private static int splashCacheCount = 1;
    private static volatile int SplashPos = 0;


    private static int bannerBackLevel = 2;                         //banner广告缓存位置
    private static int bannerCacheCount = 1;
    private static volatile int BannerPos = 0;

    private static int ownBackLevel = 2;                            //自有广告缓存位置
    private static int ownCacheCount = 1;
    private static volatile int OwnPos = 0;

//  ----------------广告缓存部分结束-------------------

    /**
     * 广告支持列表
     */
    private static List<SdkListModel> sdkListModels = new ArrayList<>();

    /**
     *  非缓存类广告加载个数
     */
    public static int notCacheStaticSdk = 0;

    /**
     *  非缓存类广告加载个数
     */
    public static int notCacheInterSdk = 0;

    /**
     * 在需要加载非缓存广告时加
     */
    public static int notCacheSdk = 0;
    /**
     * The get and set accessors for notCacheSdk, notCacheStaticSdk and notCacheInterSdk all take
     * this lock.
     */
    private static Object notCacheLock = new Object();

    /**
     * 是否需要打印日志
     */
    public static boolean openLog = false;

    //广告展示最新配置值， 可随时修改
    public static volatile int videoLevel = 0;       //视频广告随机展示等级，   控制从多少开始
    public static volatile int videoShowCount = 1;
    public static volatile int feedLevel = 0;        //信息流广告随机展示等级，控制从多少开始
    public static volatile int feedShowCount = 1;
    public static volatile int splashLevel = 0;      //开屏广告随机展示等级，  控制从多少开始
    public static volatile int splashShowCount = 1;
    public static volatile int insertLevel = 0;      //插屏广告随机展示等级，  控制从多少开始
    public static volatile int insertShowCount = 1;

    public static volatile int customerLevel = 0;   //自有广告随机展示等级，控制从多少开始
    public static volatile int customerShowCount = 1;


    /**
     * 初始化广告列表数据
     */
    public static void initSdkListModel(List<SdkListModel> initList) {
        // A null or empty input keeps the previous entries. Otherwise the same list instance is
        // refilled, so a list reference obtained from getSdkListModels sees the new content.
        if (initList == null || initList.isEmpty()) return;
        sdkListModels.clear();
        sdkListModels.addAll(initList);
    }


    /**
     * 初始化广告SDK
     */
    public static boolean initAdSdks(List<SdkListModel> initList, TTAdSdk.InitCallback callback) {
        // Returns true only when some entry has the TT SDK type; only TT receives the callback,
        // while GDT and KS are started without one. Each entry's data.appId is used.
        boolean initTT = false;
        if (initList == null || initList.isEmpty()) return initTT;
        for (SdkListModel model : initList) {
            if (model.sdkType == AdType.TT_SDK_TYPE) {
                initTT = true;
                TTAdManagerHolder.init(BaseApplication.instance(), model.data.appId, callback);
                LogUtil.langGe("tt sdk version : " + TTAdManagerHolder.get().getSDKVersion());
            } else if (model.sdkType == AdType.GDT_SDK_TYPE) {
                GDTAdManagerHolder.init(BaseApplication.instance(), model.data.appId);
            } else if (model.sdkType == AdType.KS_SDK_TYPE) {
                KSAdManagerHolder.init(BaseApplication.instance(), model.data.appId);
            }
        }
        return initTT ;
    }




    public static int getVideoPos() {
        return videoPos;
    }

    public static int getInsertPos() {
        return InsertPos;
    }

    /**
     * Example: videoPos 3 with back level 4 gives -1, which is clamped to 0.
     */
    public synchronized static void backLevelVideoPos() {
        videoPos = videoPos - videoBackLevel;
        if (videoPos < 0) {
            videoPos = 0;
        }
    }

    public synchronized static void backLevelInsertPos() {
        InsertPos = InsertPos - insertBackLevel;
        if (InsertPos <  0) {
            InsertPos = 0;
        }
    }

    /**
     * Increment and read happen under the class lock, so concurrent callers each get a distinct
     * new value.
     */
    public synchronized static int setVideoPosPlus() {
        videoPos++;
        return videoPos;
    }

    public synchronized static int setInsertPos() {
        InsertPos++;
        return InsertPos;
    }

    public static int getVideoCacheCount() {
        return videoCacheCount;
    }

    public static int getImageCacheCount() {
        return imageCacheCount;
    }

    public synchronized static int setImagePos() {
        ImagePos++;
        return ImagePos;
    }

    public synchronized static void backLevelImagePos() {
        ImagePos = ImagePos - imageBackLevel;
        if (ImagePos < 0) {
            ImagePos = 0;
        }
    }

    public static int getImagePos() {
        return ImagePos;
    }

    public static int getInsertCacheCount() {
        return insertCacheCount;
    }

    public static List<SdkListModel> getSdkListModels() {
        return sdkListModels;
    }

    /**
     * Holds the same class monitor as the synchronized counter methods, so counters are not
     * changed while the settings are swapped. A later inventory of the same type overwrites the
     * earlier settings. Calling this twice appends the AdModels again and duplicates them.
     */
    public static void setAdShowDatasPlus(List<AdInventoryModel> datas) {
        synchronized (AdContants.class) {
            if (datas == null || datas.size() <= 0) return;
            for (AdInventoryModel model : datas) {
                // An inventory with no AdModels is skipped whole, so its backLevel and cacheSize
                // are not applied either.
                if (model == null || model.list == null || model.list.size() <= 0) continue;
                initConfigDatas(model.list, model.inventoryType);
                if (1 == model.inventoryType) {         //视频
                    videoBackLevel = model.backLevel;
                    videoCacheCount = model.cacheSize;
                } else if (3 == model.inventoryType) {     //信息流
                    imageBackLevel = model.backLevel;
                    imageCacheCount = model.cacheSize;
                    openDislike = model.openDislike;
                } else if (4 == model.inventoryType) {     //插屏广告
                    insertBackLevel = model.backLevel;
                    insertCacheCount = model.cacheSize;
                } else if (2 == model.inventoryType) {     //开屏广告
                    splashBackLevel = model.backLevel;
                    splashCacheCount = model.cacheSize;
                } else if (5 == model.inventoryType) {     //横图广告
                    bannerBackLevel = model.backLevel;
                    bannerCacheCount = model.cacheSize;
                } else if (6 == model.inventoryType) {     //自有广告
                    ownBackLevel = model.backLevel;
                    ownCacheCount = model.cacheSize;
                }
            }

            // Logs every SDK entry after distribution, showing which lists received models.
            for (SdkListModel mode : sdkListModels) {
                LogUtil.langGe("查看广告配置结构 " + mode.toString());
            }
        }
    }

    public static boolean isDisLike() {
        return openDislike;
    }



    /**
     * Each AdModel goes to the first SDK entry with the same sdkType and the search stops there.
     * Models with no matching SDK are dropped. A type outside 1 to 6 adds nothing.
     */
    private static void initConfigDatas(List<AdModel> list, int type) {
        if (list == null || list.isEmpty() || sdkListModels.isEmpty()) return;
        for (AdModel model : list) {
            for (SdkListModel item : sdkListModels) {
                if (model.sdkType == item.sdkType) {
                    if (type == 4) {
                        item.insertDatas.add(model);
                    } else if (type == 2) {
                        item.splashDatas.add(model);
                    } else if (type == 3){
                        item.staticDatas.add(model);
                    } else if (type == 1) {
                        item.videoDatas.add(model);
                    } else if (type == 5) {
                        item.bannerDatas.add(model);
                    } else if (type == 6) {
                        item.customerDatas.add(model);
                    }
                    break;
                }
            }
        }
    }



    /**
     * 获取插屏广告数量
     */
    public static int getInsertAdSourceCount() {
        int sum = 0;
        if (sdkListModels == null || sdkListModels.isEmpty()) return sum;
        for (SdkListModel model : sdkListModels) {
            if (model.insertDatas ==null || model.insertDatas.isEmpty()) continue;
            sum++;
        }
        return sum;
    }

    public static int getSplashAdCount() {
        return splashCacheCount;
    }
    public synchronized static int setSplashPos() {
        SplashPos++;
        return SplashPos;
    }
    /**
     * Unlike the other position getters, this one takes the class lock.
     */
    public synchronized static int getSplashPos() {
        return SplashPos;
    }
    public synchronized static void backLevelSplashPos() {
        SplashPos = SplashPos - splashBackLevel;
        if (SplashPos < 0) {
            SplashPos = 0;
        }
    }

    /**
     * Same counting rule as getInsertAdSourceCount, applied to splashDatas.
     */
    public static int getSplashAdSourceCount() {
        int sum = 0;
        if (sdkListModels == null || sdkListModels.isEmpty()) return sum;
        for (SdkListModel model : sdkListModels) {
            if (model.splashDatas ==null || model.splashDatas.isEmpty()) continue;
            sum++;
        }
        return sum;
    }

    public static int getBannerCacheCount() {
        return bannerCacheCount;
    }

    public synchronized static int setBannerPos() {
        BannerPos++;
        return BannerPos;
    }

    public static int getBannerPos() {
        return BannerPos;
    }

    public synchronized static void backLevelBannerPos() {
        BannerPos = BannerPos - bannerBackLevel;
        if (BannerPos < 0) {
            BannerPos = 0;
        }
    }

    /**
     * Counts SDK entries whose bannerDatas list is non-empty.
     */
    public static int getBannerAdSourceCount() {
        int sum = 0;
        if (sdkListModels == null || sdkListModels.isEmpty()) return sum;
        for (SdkListModel model : sdkListModels) {
            if (model.bannerDatas ==null || model.bannerDatas.isEmpty()) continue;
            sum++;
        }
        return sum;
    }

    /**
     * Counts SDK entries whose customerDatas list, filled from type 6 inventories, is non-empty.
     */
    public static int getOwnAdSourceCount() {
        int sum = 0;
        if (sdkListModels == null || sdkListModels.isEmpty()) return sum;
        for (SdkListModel model : sdkListModels) {
            if (model.customerDatas ==null || model.customerDatas.isEmpty()) continue;
            sum++;
        }
        return sum;
    }

    public static int getOwnCacheCount() {
        return ownCacheCount;
    }

    public static int getOwnPos() {
        return OwnPos;
    }

    public synchronized static int setOwnPos() {
        OwnPos++;
        return OwnPos;
    }

    public synchronized static void backLevelOwnPos() {
        OwnPos = OwnPos - ownBackLevel;
        if (OwnPos < 0) {
            OwnPos = 0;
        }
    }

    //-----------------------------------------------
    public static int getNotCacheSdk() {
        synchronized (notCacheLock) {
            return notCacheSdk;
        }
    }

    public static void setNotCacheSdk(int data) {
        synchronized (notCacheLock) {
            notCacheSdk = data;
        }
    }

    public static int getNotCacheStaticSdk() {
        synchronized (notCacheLock) {
            return notCacheStaticSdk;
        }
    }

    public static void setNotCacheStaticSdk(int data) {
        synchronized (notCacheLock) {
            notCacheStaticSdk = data;
        }
    }

    public static int getNotCacheInterSdk() {
        synchronized (notCacheLock) {
            return notCacheInterSdk;
        }
    }

    public static void setNotCacheInterSdk(int data) {
        synchronized (notCacheLock) {
            notCacheInterSdk = data;
        }
    }

    /**
     * Switching logging off also resets notCacheSdk to 0 through the locked setter; switching it
     * on leaves the counter alone.
     */
    public static void setOpenLog(boolean log) {
        openLog = log;
        if (!log) {
            setNotCacheSdk(0);
        }
    }

    public static boolean isOpenLog() {
        return openLog;
    }
}
