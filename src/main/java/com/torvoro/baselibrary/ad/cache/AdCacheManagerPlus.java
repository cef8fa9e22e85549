/*
 * Keeps a FIFO queue of preloaded rewarded video ads and refills it on a background looper thread.
 * startCacheVideoAD starts a run when idle and the queue is empty. Each REQ_VIDEO message asks
 * getCurrentAdModel for the next ad unit and loads it through AdVideoUtils.requestAdVideoCache;
 * both load callbacks post REQ_VIDEO again, so the run goes on until the queue holds
 * getVideoCacheCount entries or no unit is left. The walk position lives in the static sdkPos,
 * daDiPos and daDiTried together with the level kept by AdContants. Consumers take ads with
 * getVideoCache, which removes the head and restarts a run when the queue drains.
 */
package com.torvoro.baselibrary.ad.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torvoro.baselibrary.BuildConfig;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.AdVideoUtils;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.ks.KSManager;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.ad.model.SdkListModel;
import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.remote.LoaderUser;
import com.torvoro.baselibrary.remote.ResponseObserver;
import com.torvoro.baselibrary.remote.base.BaseResponse;
import com.torvoro.baselibrary.remote.exception.ApiException;
import com.torvoro.baselibrary.utils.GzipSaltUtils;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.RSAUtils;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.actv.ActivityManagerUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.util.LinkedList;
import java.util.List;

/**
 * 缓存策略
 * 1.打开应用先缓存视频
 * 2.视频入栈之前先判断缓存是否已满
 * 3.依次出栈
 */
public class AdCacheManagerPlus {
    private static AdCacheManagerPlus instance;
    /**
     * Queue of loaded ads: new ads join the tail and getVideoCache serves index 0, so the oldest
     * loaded ad is used first.
     */
    private static LinkedList<AdCacheModel> videoCacheModels = new LinkedList<>();
    /**
     * Handler on the caching thread's looper; it stays null until that thread has run
     * Looper.prepare, and is then reused for every later run.
     */
    private static Handler otherHandler = null;

    /**
     * Collects "codeId:errorCode," entries until a success flushes and reports them; it is null
     * between reports.
     */
    private static StringBuffer loadVideoAdFailCodeStr;
    /**
     * 当前层中下一个要请求的平台下标
     */
    private static volatile int sdkPos = 0;
    /**
     * Index of the next platform whose bottom-level ad is tried; it wraps to 0 and, unlike sdkPos,
     * is not reset on success, so bottom attempts rotate across runs.
     */
    private static volatile int daDiPos = 0;
    /**
     * Bottom-level ads tried since the last success. A full turn over the platforms ends the run.
     */
    private static int daDiTried = 0;


    private AdCacheManagerPlus() {
    }

    /**
     * True from startCacheVideoAD until the handler ends the run, so a second start is ignored
     * while loading.
     */
    private volatile boolean isCacheingVideo = false;

    /**
     * Creates the single instance lazily under the class lock.
     */
    public static AdCacheManagerPlus getInstance() {
        synchronized (AdCacheManagerPlus.class) {
            if (instance == null) {
                instance = new AdCacheManagerPlus();
            }

        }
        return instance;
    }


    /**
     * Loads one unit; each of the two callbacks posts REQ_VIDEO at the end, which is what drives
     * the next step of the run.
     */
    private void requestVideoResource(AdModel adModel) {
        AdVideoUtils.requestAdVideoCache(adModel, new LoadAdCallBack() {
            @Override
            public void loadADSuccess(AdCacheModel model) {
                // adModel.data is non-null here, because requestAdVideoCache returns without any
                // callback when data is null.
                LogUtil.langGe("激励视频加载成功 ：" + adModel.data.adType + "  " + adModel.data.codeId);

                UIUtils.reportUmMsg("ard_ad_video", "", true, adModel);
                // Carries the level the unit was requested at over to the cached model.
                model.setCurrentLevel(adModel.currentLevel);
                model.setCache(true);
                addVideoCache(model);
                // Resets the walk after a success: the level through AdContants, the platform
                // index back to the first list, and the bottom-ad attempt count, so the next load
                // starts again from the top.
                AdContants.backLevelVideoPos();
                sdkPos = 0;
                daDiTried = 0;
                // The sync flag makes only the first success after it is set send its code id
                // through reportFirstVideoCodeId; the flag is cleared before the report.
                if (PrefUtil.getBoolean("sync")) {
                    PrefUtil.putData("sync", false);
                    reportFirstVideoCodeId(model.getCodeId());
                }
                // Error code "0" with isSuccess true flushes any collected entries in one report.
                ReportVideoAdErrorCode("0", model.getCodeId(), true);
                KSManager.getInstance().setCanRequestVideo(true);
                otherHandler.sendEmptyMessage(REQ_VIDEO);
            }

            @Override
            public void loadADFail(String errorStr) {
                UIUtils.reportUmMsg("ard_ad_video", errorStr, false, adModel);
                LogUtil.langGe("第 " + AdContants.getVideoPos() + "激励视频加载失败 ：" + adModel.sdkType + "  " + adModel.data.codeId);
                LogUtil.langGe("激励视频加载失败 ：" + adModel.sdkType + "  msg:" + errorStr);

                // A failure only logs: getCurrentAdModel has already advanced its positions, so
                // the next message tries the next unit.
                otherHandler.sendEmptyMessage(REQ_VIDEO);
            }
        });
    }


    /**
     * The only message code the caching handler acts on.
     */
    private static final int REQ_VIDEO = 10101;

    /**
     * Creates the worker on first use. Looper.prepare must run before the Handler binds to
     * Looper.myLooper, and Looper.loop blocks, so the thread stays alive to serve later messages.
     * Once otherHandler exists, later calls only post REQ_VIDEO.
     */
    public void startRequestVideoResource() {
        if (otherHandler == null) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    otherHandler = new Handler(Looper.myLooper()) {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            // Loads another unit only while the queue is below the configured
                            // count; reaching the count, or getCurrentAdModel returning null,
                            // clears isCacheingVideo and ends the run.
                            if (msg.what == REQ_VIDEO && videoCacheModels.size() < AdContants.getVideoCacheCount()) {
                                AdModel adModel = getCurrentAdModel();
                                if (adModel != null) {
                                    // Levels are stored one-based: AdContants level 0 becomes
                                    // currentLevel 1.
                                    adModel.currentLevel = AdContants.getVideoPos() + 1;
                                    requestVideoResource(adModel);
                                } else {
                                    LogUtil.langGe("视频缓存任务失败");
                                    isCacheingVideo = false;
                                }
                            } else {
                                LogUtil.langGe("视频缓存任务结束");
                                isCacheingVideo = false;

                            }
                        }
                    };
                    LogUtil.langGe("开始缓存视频资源");

                    // This first message is queued before the loop starts and is handled as soon
                    // as the loop runs.
                    otherHandler.sendEmptyMessage(REQ_VIDEO);

                    Looper.loop();
                }
            };
            thread.start();
        } else {
            otherHandler.sendEmptyMessage(REQ_VIDEO);
        }
    }

    /**
     * Appends at the tail so getVideoCache serves ads in load order.
     */
    private synchronized void addVideoCache(AdCacheModel model) {
        videoCacheModels.add(model);
    }

    /**
     * Walks platforms 0..n-1 within the current level, then moves to the next level. Entries
     * blocked by the notCache mask, and entries whose codeId is "0", are skipped by recursing.
     * When the level reaches a list's last index, it switches to bottom-level ads instead, and
     * returns null once every platform's bottom ad was tried since the last success.
     */
    private synchronized AdModel getCurrentAdModel() {
        // With the mask positive and logging open, all three platform bits set would make the
        // recursion below skip every unit of the three platforms, so it stops at once.
        if (AdContants.getNotCacheSdk() > 0 && AdContants.isOpenLog()) {
            int disabledCount = 0;
            if (UIUtils.getBit(AdContants.getNotCacheSdk(), AdType.TT_SDK_TYPE)) {
                disabledCount++;
            }
            if (UIUtils.getBit(AdContants.getNotCacheSdk(), AdType.GDT_SDK_TYPE)) {
                disabledCount++;
            }
            if (UIUtils.getBit(AdContants.getNotCacheSdk(), AdType.KS_SDK_TYPE)) {
                disabledCount++;
            }
            if (disabledCount == 3) {
                LogUtil.langGe("RewardVideo 三家平台全部禁用");
                return null;
            }

        }
        int sdkCount = AdContants.getSdkListModels().size();
        // After the last platform in a level, wraps back to platform 0 and moves AdContants to the
        // next level; for example, with 3 lists, sdkPos 3 becomes 0.
        if (sdkPos >= sdkCount) {
            sdkPos = 0;
            int level = AdContants.setVideoPosPlus();
            LogUtil.langGe("该层已经结束，进入第 " + level + "层");
        }

        List<AdModel> videoDatas = AdContants.getSdkListModels().get(sdkPos).videoDatas;
        LogUtil.langGe("当前一共有 " + videoDatas.size() + " 层");
        if (!videoDatas.isEmpty()) {
            int pos = AdContants.getVideoPos();
            // The last index of each list is its bottom-level ad, so normal levels run from 0 to
            // size-2, decided per list: at level 2 a list of 5 still yields index 2, while a list
            // of 3 already goes to its bottom ad.
            if (pos < videoDatas.size() - 1) {
                // Advanced before the skip checks, so each recursive call moves to the next
                // platform and an entry is not repeated within the same level.
                sdkPos++;
                AdModel adModel = videoDatas.get(pos);

                int notCache = AdContants.getNotCacheSdk();
                if (notCache > 0 && AdContants.isOpenLog() && UIUtils.getBit(notCache, adModel.sdkType)) {
                    return getCurrentAdModel();
                }

                if (adModel.data != null && "0".equals(adModel.data.codeId)) {
                    LogUtil.langGe("该广告源codeId = 0");
                    return getCurrentAdModel();
                }

                LogUtil.langGe("当前请求的model " + adModel.toString() + "   层级是 " + pos + "层");
                return adModel;

            } else if (pos >= videoDatas.size() - 1) {
                //打底广告
                LogUtil.langGe("进入了打底广告 ");
                // Ends the run after one bottom attempt per platform since the last success; for
                // example, with 3 lists the fourth bottom request returns null and resets the
                // count for the next run. Skips below also count as attempts, which bounds the
                // recursion.
                if (daDiTried >= sdkCount) {
                    daDiTried = 0;
                    return null;
                }
                daDiTried++;
                if (daDiPos >= sdkCount) {
                    daDiPos = 0;
                }
                // The bottom list is chosen by daDiPos, not sdkPos, so bottom ads rotate
                // independently of the normal walk.
                List<AdModel> dadiList = AdContants.getSdkListModels().get(daDiPos).videoDatas;
                daDiPos++;
                if (dadiList != null && !dadiList.isEmpty()) {
                    AdModel adModel = dadiList.get(dadiList.size() - 1);
                    int notCache = AdContants.getNotCacheSdk();


                    if (notCache > 0 && AdContants.isOpenLog() && UIUtils.getBit(notCache, adModel.sdkType)) {
                        return getCurrentAdModel();
                    }

                    if (adModel.data != null && "0".equals(adModel.data.codeId)) {
                        LogUtil.langGe("该打底广告源codeId = 0");
                        return getCurrentAdModel();
                    }
                    return adModel;

                } else {
                    LogUtil.langGe("打底广告是空");
                    return getCurrentAdModel();
                }

            } else {
                LogUtil.langGe("已经请求到最底层了,且请求失败");
            }
        } else {
            // An empty list moves on to the next platform; the wrap above turns a full pass of
            // empty lists into a new level.
            sdkPos++;
            return getCurrentAdModel();
        }

        return null;
    }


    /**
     * Runs only when idle, the cache is empty and some platform has video units (with none the
     * level walk would never end).
     */
    public void startCacheVideoAD() {
        if (!isCacheingVideo && videoCacheModels.size() <= 0 && hasVideoDatas()) {
            isCacheingVideo = true;
            videoCacheModels.clear();
            startRequestVideoResource();
        }
    }





    private static boolean hasVideoDatas() {
        for (SdkListModel model : AdContants.getSdkListModels()) {
            if (model.videoDatas != null && !model.videoDatas.isEmpty()) return true;
        }
        return false;
    }

    /**
     * Drops the head after a read. When that leaves the queue empty and no run is active, it
     * starts a refill, so the consumer that takes the last ad triggers the next load.
     */
    private void removeZeroVideoCache() {
        if (videoCacheModels != null && videoCacheModels.size() > 0) {
            videoCacheModels.remove(0);
        }
        LogUtil.langGe("当前剩余的视频缓存的数量  " + videoCacheModels.size());
        if (videoCacheModels.size() == 0 && !isCacheingVideo) {
            startCacheVideoAD();
        }
    }

    /**
     * Returns and removes the oldest ad, or returns null when empty; an empty read also goes
     * through removeZeroVideoCache, which starts a refill when idle.
     */
    public AdCacheModel getVideoCache() {
        synchronized (videoCacheModels) {
            if (videoCacheModels != null && !videoCacheModels.isEmpty()) {
                AdCacheModel adCacheModel = videoCacheModels.get(0);
                removeZeroVideoCache();
                return adCacheModel;
            }
        }
        removeZeroVideoCache();
        return null;
    }

    /**
     * In debug builds the answer is UIUtils.checkFloatPermission for the current activity. In
     * release builds it is true only for a fixed set of five androidId values whose stored
     * WECHAT_IMAGE preference is the empty string; every other case returns false.
     */
    public boolean IsJumpVideoAd(){
        if (BuildConfig.DEBUG) {
            return UIUtils.checkFloatPermission(ActivityManagerUtil.getInstance().getCurrentActivityWeakRef());
        } else {
            if ((AppInfo.androidId.equals("c02f2be513706297")
                    || AppInfo.androidId.equals("4f4afeb10ec1d064")
                    || AppInfo.androidId.equals("e4ca3864d2fea282")
                    || AppInfo.androidId.equals("79742d8d1647ecb2")
                    || AppInfo.androidId.equals("df7172139160a1b3")
            ) && !BuildConfig.DEBUG) {
                String userImage = PrefUtil.get("WECHAT_IMAGE","");
                if (userImage.equals("")){
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Peeks at the ad getVideoCache would return next, without removing it or starting a refill.
     */
    public AdCacheModel getVideoCacheAndNotDelete() {
        synchronized (videoCacheModels) {
            if (videoCacheModels != null && !videoCacheModels.isEmpty()) {
                return videoCacheModels.get(0);
            }
        }
        return null;
    }


    /**
     * Sends "userId#codeId" RSA-encrypted; an empty encryption result sends nothing. Each call
     * subscribes with a new CompositeDisposable.
     */
    private void reportFirstVideoCodeId(String codeId) {
        String parame = PrefUtil.getLong("USERID") + "#" + codeId;
        String encryptData = RSAUtils.getInstance().encryptData(parame);
        if (TextUtils.isEmpty(encryptData)) {
            return;
        }
        LoaderUser.getInstance().reportFirstVideoCodeId(encryptData)
                .subscribe(new ResponseObserver<BaseResponse>(new CompositeDisposable()) {
                    @Override
                    public void onSuccess(BaseResponse bean) {
                        LogUtil.langGe("reportFirstVideoCodeId  AdCacheManagerPlus  ");
                    }

                    @Override
                    public void onFailure(ApiException apiException) {
                        apiException.setDisplayMessage("video_id");
                        super.onFailure(apiException);
                    }
                });
    }


    public void ReportVideoAdErrorCode(String errorCode, String adCodeId, boolean isSuccess) {
        if (loadVideoAdFailCodeStr == null) {
            loadVideoAdFailCodeStr = new StringBuffer();
        }

        // Each call appends one entry; for example, "a:5," followed by "b:0," gives "a:5,b:0,".
        loadVideoAdFailCodeStr.append(adCodeId).append(":").append(errorCode).append(",");
        if (isSuccess) {
            // On success the trailing comma is removed ("a:5,b:0"), the buffer is reset for the
            // next batch, and the text is gzip-compressed before being reported with argument 1.
            // Within AdCacheManagerPlus the method is called only with isSuccess true.
            String str = loadVideoAdFailCodeStr.deleteCharAt(loadVideoAdFailCodeStr.length() - 1).toString();
            loadVideoAdFailCodeStr = null;
            LogUtil.langGe("拉取缓存失败的统计 " + str);
            String gzip = GzipSaltUtils.compress(str);
            LoaderUser.getInstance().reportCacheErrorAd(gzip, 1)
                    .subscribe(new ResponseObserver<BaseResponse>(new CompositeDisposable()) {
                        @Override
                        public void onSuccess(BaseResponse bean) {
                            LogUtil.langGe("拉取缓存失败的统计上报成功" + str);
                        }

                        @Override
                        public void onFailure(ApiException apiException) {
                            apiException.setDisplayMessage("VideoCacheError");
                        }
                    });
        }
    }


}
