/*
 * Drives a welcome screen: it registers or binds a user over the network, saves the returned token
 * and profile to preferences, tells the view to show home, then fetches recovery and sync state.
 * Separately it checks for an app update and races a splash ad load against a three-second timer,
 * so that exactly one of the two paths shows the ad or moves on to the main screen. Shared state
 * is the weakly held view, the disposable container given to every request observer, and the
 * isShowSplash flag. Every callback re-reads root.get() because the view may be gone by the time a
 * response arrives.
 */
package com.renvivan.common.views;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.AdSplashUtils;
import com.torvoro.baselibrary.ad.cache.AdCacheManagerPlus;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.impls.ShowSplashCallback;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdModel;
import com.torvoro.baselibrary.remote.LoaderUser;
import com.torvoro.baselibrary.remote.ResponseObserver;
import com.torvoro.baselibrary.remote.base.BaseResponse;
import com.torvoro.baselibrary.remote.bean.UpdateBean;
import com.torvoro.baselibrary.remote.bean.UserBean;
import com.torvoro.baselibrary.remote.bean.UserRecoverBean;
import com.torvoro.baselibrary.remote.exception.ApiException;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.RSAUtils;
import com.torvoro.baselibrary.utils.TToast;
import com.torvoro.baselibrary.utils.UIUtils;
import com.renvivan.common.presenter.WelcomeViewImpl;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

public class WelcomePresenter {

    /**
     * Held weakly so that pending requests and timers do not keep the view alive; onDestory clears
     * it, after which every root.get() check below fails and the callbacks do nothing.
     */
    WeakReference<WelcomeViewImpl> root;

    /**
     * Passed to every ResponseObserver created in this class, so that onDestory can clear them
     * together.
     */
    protected CompositeDisposable disposable;

    public WelcomePresenter(WelcomeViewImpl welcomeview) {
        root = new WeakReference<>(welcomeview);
        disposable = new CompositeDisposable();
    }

    /**
     * Call once when the view goes away. Clearing disposes pending requests so their callbacks
     * stop; afterwards disposable is null and root holds no view, so late callbacks do nothing.
     */
    public void onDestory() {
        if (disposable != null) {
            disposable.clear();
            disposable = null;
        }
        if (root != null) root.clear();
    }

    /**
     * 用户注册
     */
    public void registerUser() {
        // Anonymous registration: a profile name and image are written as empty so that values
        // from an earlier bound account are not shown.
        LoaderUser.getInstance().registerLang().subscribe(new ResponseObserver<UserBean>(disposable) {
            @Override
            public void onSuccess(UserBean userBean) {
                // A null response or an empty token is silently ignored, with no navigation and no
                // toast.
                if (userBean != null && !TextUtils.isEmpty(userBean.getToken())) {
                    PrefUtil.putData("access_token", userBean.getToken());
                    PrefUtil.putData("WECHAT_NAME", "");
                    PrefUtil.putData("WECHAT_IMAGE", "");
                    PrefUtil.putData("USERID", userBean.getUserId());
                    UIUtils.reportTalkingData(0, String.valueOf(userBean.getUserId()), 0);
                    if (root.get() != null)
                        root.get().showHomeFragment();
                    // Runs after the new token and user id are saved, and regardless of whether
                    // the view is still attached.
                    requestUserRecover();
                }
            }

            @Override
            public void onFailure(ApiException apiException) {
                super.onFailure(apiException);
                if (root.get() != null) {
                    // A 401 drops the stored token so it is not sent again; the toast is shown for
                    // every failure, but only while the view is attached.
                    if (apiException.getCode() == 401) {
                        PrefUtil.forget("access_token");
                    }
                    TToast.show(root.get().getActivity(), "当前网络请求失败");
                }
            }
        });
    }

    /**
     * Fetches recovery state after login. When sync is on and a cached video ad exists, sync is
     * saved as false and the cached codeId is reported; when no cache exists, sync is saved as
     * true. When sync is off, the stored sync value is left as it was. The ack value is saved
     * whenever the bean is non-null.
     */
    private void requestUserRecover() {
        LoaderUser.getInstance().requestUserRecover().subscribe(new ResponseObserver<UserRecoverBean>(disposable) {
            @Override
            public void onSuccess(UserRecoverBean recoverBean) {
                if (recoverBean != null) {
                    if (recoverBean.isSync()) {
                        AdCacheModel videoCache = AdCacheManagerPlus.getInstance().getVideoCacheAndNotDelete();
                        if (videoCache != null) {
                            //第一步先把同步关闭,等上报后再说
                            PrefUtil.putData("sync", false);
                            //第一步先把广告cache里面的codeId上报
                            reportFirstVideoCodeId(videoCache.getCodeId());
                        } else {
                            PrefUtil.putData("sync", recoverBean.isSync());
                        }
                    }
                    PrefUtil.putData("ack", recoverBean.getAck());
                }
            }

            @Override
            public void onFailure(ApiException exception) {
                super.onFailure(exception);
                canFinishThisActivity();
            }
        });
    }

    /**
     * Only writes a log line while the view is still referenced; it neither finishes the activity
     * nor navigates.
     */
    private void canFinishThisActivity() {
        if (root.get() != null) {
            LogUtil.langGe("finish activity");
        }
    }

    private void reportFirstVideoCodeId(String codeId) {
        // Builds the payload as userId#codeId, for example user 42 and code abc give "42#abc", and
        // then encrypts it.
        String parame = PrefUtil.getLong("USERID") + "#" + codeId;
        String res = RSAUtils.getInstance().encryptData(parame);
        // If encryption yields nothing, no request is sent and sync stays false, as it was saved
        // by the caller.
        if (TextUtils.isEmpty(res)) {
            return;
        }
        LoaderUser.getInstance().reportFirstVideoCodeId(res).subscribe(new ResponseObserver<BaseResponse>(disposable) {
            @Override
            public void onSuccess(BaseResponse o) {
                LogUtil.langGe("reportFirstVideoCodeId ");
                canFinishThisActivity();
            }

            @Override
            public void onFailure(ApiException exception) {
                super.onFailure(exception);
                canFinishThisActivity();
            }
        });
    }

    public void bindUser(String code) {
        // Same flow as registerUser, except that it stores the nickname and head image returned by
        // the bind call.
        LoaderUser.getInstance().bindWechatLang(code).subscribe(new ResponseObserver<UserBean>(disposable) {
            @Override
            public void onSuccess(UserBean userBean) {
                if (userBean != null && !TextUtils.isEmpty(userBean.getToken())) {
                    PrefUtil.putData("access_token", userBean.getToken());
                    //绑定微信以后控制保存微信消息
                    PrefUtil.putData("WECHAT_NAME", userBean.getNickname());
                    PrefUtil.putData("WECHAT_IMAGE", userBean.getHeadImgUrl());
                    PrefUtil.putData("USERID", userBean.getUserId());
                    UIUtils.reportTalkingData(0, String.valueOf(userBean.getUserId()), 0);
                    if (root.get() != null)
                        root.get().showHomeFragment();
                    requestUserRecover();
                }
            }

            @Override
            public void onFailure(ApiException apiException) {
                super.onFailure(apiException);
                if (root.get() != null) {
                    // A 401 also forgets the saved name, so the screen no longer shows the account
                    // as bound.
                    if (apiException.getCode() == 401) {
                        PrefUtil.forget("access_token");
                        PrefUtil.forget("WECHAT_NAME");
                    }
                    TToast.show(root.get().getActivity(), "当前网络请求失败");
                }
            }
        });
    }

    public void requestConfigRegister() {
        // The response is ignored; only the base class's failure handling runs.
        LoaderUser.getInstance().requestConfigRegister().subscribe(new ResponseObserver<BaseResponse>(disposable) {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                //do nothing
            }

            @Override
            public void onFailure(ApiException exception) {
                super.onFailure(exception);
            }
        });
    }


    public void checkUpdate() {
        LoaderUser.getInstance().checkUpdateLang().subscribe(new ResponseObserver<UpdateBean>(disposable) {
            @Override
            public void onSuccess(UpdateBean updateBean) {
                LogUtil.langGe("checkUpdateLang : " + updateBean.toString());
                // The updater is launched for both forced and optional updates, and only while the
                // activity exists and is not finishing.
                if (updateBean.isForce() || updateBean.isUpdate()) {
                    if (root.get() != null && !root.get().getActivity().isFinishing()) {
                        updateBean.updateApp(root.get().getActivity());
                    }
                }
            }

            @Override
            public void onFailure(ApiException apiException) {
                super.onFailure(apiException);
                LogUtil.langGe("checkUpdateLang onFailure : " + apiException.getCode());
            }
        });
    }


    /**
     * One-shot guard for leaving the splash screen. Whichever of the ad callbacks or the timeout
     * clears it first acts; every later path sees false and does nothing.
     */
    boolean isShowSplash = true;

    /**
     * 获取广告平台做的缓存
     */
    public void requestADConfig() {
        // Reset on each call so that a new request can navigate again.
        isShowSplash = true;
        AdSDK.initSDKPlus(new LoadAdCallBack() {
            @Override
            public void loadADSuccess(AdCacheModel adCache) {
                // Only an AdModel result goes on to a splash load; any other ad type goes straight
                // to the main screen.
                if (adCache.getAd() instanceof AdModel && isShowSplash) {
                    AdModel ads = (AdModel) adCache.getAd();
                    // Copies the cache's level onto the model before the splash request uses it.
                    ads.currentLevel = adCache.getCurrentLevel();
                    AdSplashUtils.requestAdSplashCache(ads, new LoadAdCallBack() {
                        @Override
                        public void loadADSuccess(AdCacheModel adCache) {
                            if (isShowSplash) {
                                isShowSplash = false;
                                adSdkShowSplashAd(adCache);
                            }
                        }

                        @Override
                        public void loadADFail(String msg) {
                            if (root.get() != null && isShowSplash) {
                                isShowSplash = false;
                                root.get().goToMainActivity();
                            }
                        }
                    });
                } else if (root.get() != null && isShowSplash) {
                    isShowSplash = false;
                    root.get().goToMainActivity();
                }
            }

            @Override
            public void loadADFail(String msg) {
                if (root.get() != null && isShowSplash) {
                    isShowSplash = false;
                    // Navigation here goes through runOnUiThread, and the view is checked again
                    // inside because it can be cleared before the runnable runs.
                    root.get().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (root.get() != null)
                                root.get().goToMainActivity();
                        }
                    });
                }

            }
        });

        // Timeout fallback. If no ad path has cleared the flag within 3000 ms, go to main. For
        // example, an ad shown at 1.2 s has already set the flag to false, so this does nothing;
        // an ad that arrives at 4 s finds the flag false and is dropped.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowSplash) {
                    isShowSplash = false;
                    if (root.get() != null)
                        root.get().goToMainActivity();
                }
            }
        }, 3000);
    }


    /**
     * Does not check isShowSplash itself, so callers decide when to show the ad. Old children are
     * removed from the splash container before the ad is drawn into it.
     */
    public void adSdkShowSplashAd(AdCacheModel adCache) {
        LogUtil.langGe("adSdkShowSplashAd");
        if (root.get() != null) {
            root.get().removeSplashViewChild();
            ViewGroup splashView = root.get().getSplashView();
            AdSDK.showSplashAd(adCache, splashView, root.get().getActivity(), new ShowSplashCallback() {
                @Override
                public void onAdShow() {

                }

                @Override
                public void onAdSkip() {
                    // Skip and time-over both reset any zoom-out state before leaving, while an
                    // error leaves straight away.
                    if (root.get() != null) {
                        root.get().cleanZoomOut();
                        root.get().goToMainActivity();
                    }
                }

                @Override
                public void onError(String msg) {
                    if (root.get() != null)
                        root.get().goToMainActivity();
                }

                @Override
                public void onAdTimeOver() {
                    if (root.get() != null) {
                        root.get().cleanZoomOut();
                        root.get().goToMainActivity();
                    }
                }

                @Override
                public void onZoomOut() {
                    if (root.get() != null) {
                        // Hands the cache to the view to show the shrunken ad instead of
                        // navigating.
                        root.get().ZoomOutSplashView(adCache);
                    }
                }

                @Override
                public void onAdClicked(View view, int type) {

                }

                @Override
                public void splashAnimationFinish() {

                }
            });
        }
    }
}
