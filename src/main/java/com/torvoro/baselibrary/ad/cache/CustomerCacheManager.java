/*
 * Keeps a queue of preloaded customer ads filled on its own looper thread. startCacheOwnAD starts
 * a fill only when the queue is empty and no fill is running. Each REQ_OWN message picks a model
 * by walking the SDK customer lists level by level and requests it, and both success and failure
 * post REQ_OWN again. This repeats until the queue reaches getOwnCacheCount or no model is left.
 * getOwnCache hands out the oldest ad and restarts the fill when the queue empties.
 */
package com.torvoro.baselibrary.ad.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.torvoro.baselibrary.ad.AdCustomerAdUtils;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.ks.KSManager;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.UIUtils;

import java.util.LinkedList;
import java.util.List;

public class CustomerCacheManager {

    private static CustomerCacheManager instance;
    /**
     * The fill appends and getOwnCache takes index 0, so ads are served oldest first.
     */
    private static LinkedList<AdCacheModel> ownCacheModels = new LinkedList<>();
    private static Handler otherHandler = null;
    private static final int REQ_OWN = 106;
    /**
     * Cursors over the SDK lists for normal and fallback ads. They survive across requests and
     * reset after a successful load or when a fill runs out of models.
     */
    private static int sdkPos = 0;
    private static int daDiPos = 0;
    /**
     * Written on the worker thread and read by callers, hence volatile.
     */
    private volatile boolean isCacheingOwn = false;


    private CustomerCacheManager() {

    }

    public static CustomerCacheManager getInstance() {
        synchronized (CustomerCacheManager.class) {
            if (instance == null) instance = new CustomerCacheManager();
        }
        return instance;
    }


    public void startCacheOwnAD() {
        // Refill begins only from an empty queue with no fill running.
        if (isCacheingOwn || ownCacheModels.size() > 0) return;
        if (AdContants.getOwnAdSourceCount() > 0) {
            isCacheingOwn = true;
            startRequestOwnResource();
        }
    }


    private void startRequestOwnResource() {

        // The first fill creates a looper thread that owns the handler and posts the first REQ_OWN
        // itself; later fills post to the existing handler.
        if (otherHandler == null) {
            Thread thread = new Thread() {
                @Override
                public void run() {

                    Looper.prepare();
                    otherHandler = new Handler(Looper.myLooper()) {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            if (msg.what == REQ_OWN) {
                                if (ownCacheModels.size() < AdContants.getOwnCacheCount()) {
                                    AdModel model = getCurrentAdModel();
                                    // Running out of models calls backLevelOwnPos, resets both
                                    // cursors and ends the fill.
                                    if (model == null) {
                                        LogUtil.langGe("Own 缓存任务失败");
                                        AdContants.backLevelOwnPos();
                                        sdkPos = 0;
                                        daDiPos = 0;
                                        isCacheingOwn = false;
                                    } else {
                                        // The stored level is one-based, so own position 0 becomes
                                        // level 1.
                                        model.currentLevel = AdContants.getOwnPos() + 1;
                                        requestOwnResource(model);
                                    }


                                } else {
                                    isCacheingOwn = false;
                                }
                            } else {
                                isCacheingOwn = false;
                            }
                        }
                    };
                    otherHandler.sendEmptyMessage(REQ_OWN);
                    Looper.loop();
                }
            };

            thread.start();
        } else {
            otherHandler.sendEmptyMessage(REQ_OWN);
        }
    }

    private void requestOwnResource(final AdModel model) {

        AdCustomerAdUtils.requestAdCustomerCache(model, new LoadAdCallBack() {
            @Override
            public void loadADSuccess(AdCacheModel cacheModel) {
                UIUtils.reportUmMsg("ard_ad_own", "", true, model);
                cacheModel.setCache(true);
                cacheModel.setCurrentLevel(model.currentLevel);
                LogUtil.langGe("own 广告加载成功 " + cacheModel.toString());
                ownCacheModels.add(cacheModel);
                // Each success resets the level position and both cursors, re-enables customer
                // requests on KSManager, then posts REQ_OWN to continue.
                AdContants.backLevelOwnPos();
                sdkPos = 0;
                daDiPos = 0;
                KSManager.getInstance().setCanRequestCustomer(true);
                otherHandler.sendEmptyMessage(REQ_OWN);

            }

            @Override
            public void loadADFail(String msg) {
                UIUtils.reportUmMsg("ard_ad_own", msg, false, model);
                LogUtil.langGe("own 广告加载失败 " + model.toString());
                // The cursor already moved past this model, so the retry tries the next SDK or
                // level.
                otherHandler.sendEmptyMessage(REQ_OWN);
            }
        });
    }


    /**
     * Walks customerDatas the same way the banner picker walks bannerDatas, but returns null at
     * once when there are no SDK lists. For example, at level 1 with lists of sizes 3 and 2, the
     * first call returns model 1 of the first list. The second list's last index is 1, so the
     * following calls return fallbacks by daDiPos: model 2 of the first list, then model 1 of the
     * second. After that comes null.
     */
    private AdModel getCurrentAdModel() {

        int sdkCount = AdContants.getSdkListModels().size();

        if (sdkCount <= 0) return null;


        if (sdkPos >= sdkCount) {
            sdkPos = 0;
            // setOwnPos returns the new level, which is only logged here.
            int level = AdContants.setOwnPos();
            LogUtil.langGe("Own 该层已经结束，进入第 " + level + "层");

        }

        List<AdModel> currentOwn = AdContants.getSdkListModels().get(sdkPos).customerDatas;
        LogUtil.langGe("Own 当前一共有 " + currentOwn.size() + " 层");

        if (currentOwn.isEmpty()) {
            sdkPos++;
            return getCurrentAdModel();
        }

        int currentLevel = AdContants.getOwnPos();
        // sdkPos advances before the codeId check, so a model with codeId "0" is skipped, not
        // retried.
        if (currentLevel < currentOwn.size() - 1) {
            sdkPos++;
            AdModel model = currentOwn.get(currentLevel);
            if (model.data != null && "0".equals(model.data.codeId)) {
                LogUtil.langGe("Own 该广告源codeId = 0");
                return getCurrentAdModel();
            }
            LogUtil.langGe("Own 当前请求的model " + model.toString() + "   层级是 " + currentLevel + "层");
            return model;
        } else if (currentLevel == currentOwn.size() - 1) {

            // Last level: try the fallback (last) ad of each SDK in turn
            LogUtil.langGe("Own 进入了打底广告 ");
            if (daDiPos >= sdkCount) {
                UIUtils.reportBugly("李明 Own 打底广告缓存请求失败");
                return null;
            }
            List<AdModel> dadiList = AdContants.getSdkListModels().get(daDiPos).customerDatas;
            // daDiPos advances before any skip, so each SDK's fallback is tried at most once per
            // fill.
            daDiPos++;
            if (dadiList.isEmpty()) {
                LogUtil.langGe("Own 打底广告是空");
                return getCurrentAdModel();
            }
            AdModel model = dadiList.get(dadiList.size() - 1);
            if (model.data != null && "0".equals(model.data.codeId)) {
                LogUtil.langGe("Own 该打底广告源codeId = 0");
                return getCurrentAdModel();
            }
            LogUtil.langGe("Own 当前请求的model " + model.toString() + "   层级是 " + currentLevel + "层");
            return model;
        }
        // A level past this SDK's last index also ends the fill.
        LogUtil.langGe("Own 已经请求到最底层了,且请求失败");
        return null;
    }

    private void removeZeroOwnCache() {
        ownCacheModels.remove(0);
        // Taking the last cached ad while no fill runs starts a refill.
        if (ownCacheModels.isEmpty() && !isCacheingOwn) startCacheOwnAD();
    }


    /**
     * Removes and returns the head under the queue's lock, or null when empty.
     */
    public AdCacheModel getOwnCache() {
        synchronized (ownCacheModels) {
            if (ownCacheModels != null && !ownCacheModels.isEmpty()) {
                AdCacheModel cacheModel = ownCacheModels.get(0);
                removeZeroOwnCache();
                return cacheModel;
            }
            return null;
        }

    }

}
