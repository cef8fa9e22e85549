/*
 * Connects a game activity to an ad SDK and builds a JSON string of app and device settings. Its
 * public methods request splash, banner, large static, rewarded video and interaction ads. Each
 * loaded ad is shown in a container the activity supplies, or as a full-screen SDK ad, and SDK
 * callbacks become view changes or listener calls. Banner, static and video requests start inside
 * runOnUiThread, and view changes in their callbacks are posted back to the UI thread. Fields keep
 * the last model for each ad kind, plus click and showing flags that callbacks share across calls;
 * releaseTT and onDestory release those models, empty the containers and cancel delayed tasks.
 */
package org.zenbevio.java;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.AdType;
import com.torvoro.baselibrary.ad.impls.LoadAdCallBack;
import com.torvoro.baselibrary.ad.impls.PlayVideoCallback;
import com.torvoro.baselibrary.ad.impls.ShowInterActionCallback;
import com.torvoro.baselibrary.ad.impls.ShowSplashCallback;
import com.torvoro.baselibrary.ad.impls.ShowStaticCallback;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.ad.model.AdContants;
import com.torvoro.baselibrary.ad.model.ShowAdDataModel;
import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.remote.LoaderUser;
import com.torvoro.baselibrary.remote.ResponseObserver;
import com.torvoro.baselibrary.remote.base.BaseResponse;
import com.torvoro.baselibrary.remote.exception.ApiException;
import com.torvoro.baselibrary.utils.DialogUtils;
import com.torvoro.baselibrary.utils.GzipSaltUtils;
import com.torvoro.baselibrary.utils.Json;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.RSAUtils;
import com.torvoro.baselibrary.utils.TToast;
import com.torvoro.baselibrary.utils.UIUtils;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.renvivan.common.utils.CustomerBannerHandView;
import com.renvivan.xfty.BuildConfig;
import com.renvivan.xfty.R;

import io.reactivex.disposables.CompositeDisposable;

import org.zenbevio.listener.IInteractionAdListener;
import org.zenbevio.listener.IRewardVideoAdListener;

import retrofit2.Response;

/**
 * Public methods are called by name from the game side; rewarded video results go back through
 * IRewardVideoAdListener and interaction results through IInteractionAdListener.
 */
public class UnityJava {
    /**
     * Each UnityJava keeps the activity it was made for.
     */
    private GameActivity mGameActivity;

    /**
     * Set true when an interaction ad reports it is on screen, and cleared on show failure, close,
     * skip or load failure; while it is true, ShowInteractionAd returns without making a new
     * request.
     */
    private boolean isShowInterActionAd = false;
    /**
     * Lets one rewarded play settle only once. onShow resets it to false, and the first error,
     * skip, reward verify or qualifying completion that reaches the listener sets it true, so
     * later callbacks of the same play are ignored.
     */
    private boolean isVideoValid = false;
    /**
     * Reset by onShow, so onAdClicked reports only the first click of each rewarded play.
     */
    private boolean isVideoCLick = false;
    /**
     * Reset whenever a static ad renders and set on its first click, so the click log line is
     * written once per render.
     */
    private boolean isStaticCLick = false;
    private boolean isInterCLick = false;

    /**
     * Model of the last large static ad loaded; releaseTT passes it to destoryTTNativeExpressAd.
     */
    private AdCacheModel adCacheModel;
    /**
     * Model of the last banner loaded, kept so releaseTT can pass it to destoryTTNativeExpressAd.
     */
    private AdCacheModel bannerCacheModel;
    /**
     * Model of the current interaction ad. destoryInterModel destroys it and sets it to null, so a
     * second call does nothing.
     */
    private AdCacheModel adInteractionCacheModel;
    /**
     * Overlay placed over a UnifiedBannerView banner after a delay; a banner click removes it, and
     * releaseTT drops the reference.
     */
    private CustomerBannerHandView bannerImage;
    /**
     * Passed to each ResponseObserver used by the reward reports, so onDestory can clear their
     * subscriptions.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Bound to the looper of the thread that builds this object, so construct it on a thread with
     * a Looper, normally the main thread. It runs the one-second overlay task and the three-second
     * close-button task, and releaseTT removes every pending task.
     */
    private Handler handler = new Handler(Looper.myLooper());


    /**
     * The splash, banner, static and release paths call mGameActivity without a null check, so the
     * activity passed here must not be null.
     */
    public UnityJava(GameActivity mGameActivity) {
        this.mGameActivity = mGameActivity;
    }


    /**
     * 获取 配置信息
     */
    public String GetAppInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("{")
                .append("\"versionName\":\"").append(AppInfo.versionName).append("\",")
                .append("\"versionCode\":\"").append(AppInfo.versionCode).append("\",")
                .append("\"market\":\"").append(AppInfo.market).append("\",")
                .append("\"accessToken\":\"").append(AppInfo.accessToken).append("\",")
                .append("\"oaid\":\"").append(PrefUtil.get("OAid", "")).append("\",")
                .append("\"deviceId\":\"").append(AppInfo.imei).append("\",")
                .append("\"appId\":\"").append(AppInfo.appId()).append("\",")
                .append("\"pkgId\":\"").append(AppInfo.pkgId()).append("\",")
                .append("\"brand\":\"").append(Build.MANUFACTURER).append("\",")
                .append("\"gps\":\"").append(AppInfo.location).append("\",")
                .append("\"city\":\"").append(UIUtils.getLocationNative(2)).append("\",")
                .append("\"os\":\"").append("android").append("\",")
                .append("\"isTest\":").append(BuildConfig.DEBUG).append(",")
                .append("\"isShowLog\":").append(true).append(",")
                .append("\"androidId\":\"").append(AppInfo.androidId).append("\"")
                .append("}");

        return builder.toString();

    }

    /**
     * 展示开屏广告
     */
    public void openAgainShowSplashAd() {
        // Requests a splash ad and shows it on success. On failure it removes the splash view so
        // the game is not left behind an empty splash screen.
        AdSDK.requestSplashAd(new LoadAdCallBack() {
            @Override
            public void loadADSuccess(AdCacheModel cacheModel) {
                adSdkShowSplashAd(cacheModel);
            }

            @Override
            public void loadADFail(String msg) {
                LogUtil.langGe("开屏广告没有缓存");
                mGameActivity.removeSplashView();
            }
        });

    }

    /**
     * 展示广告
     */
    private void adSdkShowSplashAd(AdCacheModel cacheModel) {
        LogUtil.langGe("adSdkShowSplashAd");

        ViewGroup viewGroup = mGameActivity.getSplashRoot();
        // If the activity has no splash root, nothing is shown and the splash view stays in place;
        // no callback removes it on this path.
        if (viewGroup != null) {
            // Removes any earlier splash content so the new ad does not stack on top of it.
            viewGroup.removeAllViews();
            AdSDK.showSplashAd(cacheModel, viewGroup, mGameActivity, new ShowSplashCallback() {
                @Override
                public void onAdClicked(View view, int type) {
                    cacheModel.getAdType();
                }

                @Override
                public void onAdShow() {
                    cacheModel.getAdType();
                }

                @Override
                public void onAdSkip() {
                    mGameActivity.cleanZoomOut();
                    mGameActivity.removeSplashView();
                }

                @Override
                public void onError(String reason) {
                    mGameActivity.removeSplashView();
                }

                @Override
                public void onAdTimeOver() {
                    mGameActivity.cleanZoomOut();
                    mGameActivity.removeSplashView();
                }

                @Override
                public void onZoomOut() {
                    // This is the only splash callback that checks mGameActivity for null before
                    // using it.
                    if (mGameActivity != null)
                        mGameActivity.ZoomOutSplashView(cacheModel);
                }

                @Override
                public void splashAnimationFinish() {
                    Log.e("测试", "");
                }
            });
        }
    }

    /**
     * 展示横幅静态广告
     */
    public void ShowBannerAd(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout bannerRoot = mGameActivity.getBannerRoot();
                if (bannerRoot == null)
                    return;
                AdSDK.requestBannerAd(new LoadAdCallBack() {
                    @Override
                    public void loadADSuccess(AdCacheModel cacheModel) {
                        // When the model did not come from the cache, startOpenCachePlus is called
                        // with 5 for banners; the other methods pass 1 for static ads, 0 for video
                        // and 2 for interaction ads.
                        if (!cacheModel.isCache()) {
                            AdSDK.startOpenCachePlus(5);
                        }
                        bannerCacheModel = cacheModel;
                        AdSDK.showBannerAd(cacheModel, bannerRoot, activity, new ShowStaticCallback() {
                            @Override
                            public void onAdClicked(View view, int provider) {
                                // SDK callbacks can arrive after the activity has started
                                // finishing, so the view work is skipped then.
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A click removes the overlay and clears the reference, so
                                        // a later click or releaseTT does not try to remove it
                                        // again.
                                        if (bannerRoot != null && bannerImage != null) {
                                            bannerRoot.removeView(bannerImage);
                                            bannerImage = null;
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                // Only a TT_BANNER view is inserted by hand here; other ad types
                                // are left in the container as showBannerAd placed them.
                                if (cacheModel.getAdType() == AdType.TT_BANNER) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (bannerRoot != null) {
                                                // When either rendered size is zero, the container
                                                // is left as it was.
                                                if (width != 0 && height != 0) {
                                                    if (bannerRoot.getVisibility() != View.VISIBLE) {
                                                        bannerRoot.setVisibility(View.VISIBLE);
                                                        bannerRoot.removeAllViews();
                                                    }
                                                    // This clear runs whether or not the visibility
                                                    // branch ran, so the container ends up holding only
                                                    // the new banner view.
                                                    bannerRoot.removeAllViews();
                                                    bannerRoot.addView(view);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // 延迟给 UnifiedBannerView 叠加一层遮挡视图
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The overlay is added only when the rendered view
                                                    // is a UnifiedBannerView; other views get nothing
                                                    // after the delay.
                                                    if (view instanceof UnifiedBannerView) {
                                                        bannerImage = new CustomerBannerHandView(bannerRoot.getContext());
                                                        bannerRoot.addView(bannerImage);
                                                        // The height is set after addView because addView
                                                        // gives the overlay its layout params. It copies the
                                                        // container's measured height at that moment, for
                                                        // example 150 px if the banner is 150 px tall.
                                                        bannerImage.getLayoutParams().height = bannerRoot.getMeasuredHeight();
                                                    }
                                                }
                                            });
                                        }
                                    }, 1000);

                                }
                            }

                            @Override
                            public void onADClosed() {
                                // A close empties and hides the banner container on the UI thread.
                                if (activity == null || activity.isFinishing())
                                    return;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.langGe("static ad onADClosed : ");
                                        if (bannerRoot != null) {
                                            bannerRoot.removeAllViews();
                                            bannerRoot.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onRenderFail(String msg) {
                            }
                        });
                    }

                    @Override
                    public void loadADFail(String msg) {
                        // Failure feedback is skipped while the activity is finishing, because
                        // both the toast and the view changes need a live activity.
                        if (activity == null || activity.isFinishing())
                            return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TToast.show(activity, "资源请求失败，请稍后再试！");
                                if (bannerRoot != null) {
                                    bannerRoot.removeAllViews();
                                    if (bannerRoot.getVisibility() == View.VISIBLE)
                                        bannerRoot.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 展示大图静态广告
     */
    public void ShowStaticAd(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup staticRoot = mGameActivity.getStaticRoot();
                if (staticRoot == null)
                    return;
                AdSDK.requestStaticAd(new LoadAdCallBack() {
                    @Override
                    public void loadADSuccess(AdCacheModel cacheModel) {
                        // A model that did not come from the cache starts startOpenCachePlus with
                        // 1 for static ads.
                        if (!cacheModel.isCache()) {
                            AdSDK.startOpenCachePlus(1);
                        }
                        adCacheModel = cacheModel;
                        AdSDK.showStaticAd(cacheModel, staticRoot, activity, new ShowStaticCallback() {
                            @Override
                            public void onAdClicked(View view, int provider) {
                                LogUtil.langGe("static ad onAdClicked: " + provider);
                                // Only the first click after each render is logged;
                                // onRenderSuccess sets the flag back to false.
                                if (!isStaticCLick) {
                                    isStaticCLick = true;
                                    LogUtil.langGe("点击大图广告" + isStaticCLick);
                                }
                            }

                            @Override
                            public void onADClosed() {
                                if (activity == null || activity.isFinishing())
                                    return;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.langGe("static ad onADClosed : ");
                                        if (staticRoot != null) {
                                            staticRoot.removeAllViews();
                                            staticRoot.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onRenderFail(String msg) {
                                if (activity == null || activity.isFinishing())
                                    return;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.langGe("static ad showFail : " + msg);

                                        if (staticRoot != null) {
                                            staticRoot.removeAllViews();
                                            staticRoot.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                if (activity == null || activity.isFinishing())
                                    return;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The click flag is reset on every render, so a new static
                                        // ad can log its own first click.
                                        isStaticCLick = false;
                                        LogUtil.langGe("展示大图广告" + isStaticCLick);
                                        // Only TT_NATIVE_EXPRESS views are added here, and only
                                        // when both sizes are non-zero. They are centred with
                                        // wrap-content size after any old children are removed.
                                        if (cacheModel.getAdType() == AdType.TT_NATIVE_EXPRESS && staticRoot != null) {
                                            if (width != 0 && height != 0) {
                                                // A container hidden by an earlier close or failure
                                                // is made visible again before the new view is
                                                // added.
                                                if (staticRoot.getVisibility() == View.GONE)
                                                    staticRoot.setVisibility(View.VISIBLE);
                                                if (staticRoot.getChildCount() > 0)
                                                    staticRoot.removeAllViews();
                                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                                layoutParams.gravity = Gravity.CENTER;
                                                staticRoot.addView(view, layoutParams);
                                                staticRoot.requestLayout();
                                            }
                                        }
                                        staticRoot.post(new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        });
                                        // 3 秒后显示关闭按钮
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LogUtil.langGe(" 出现close 按钮 ");
                                                        // The button is added only if the container is still
                                                        // visible when the delay ends. A close or failure in
                                                        // those three seconds sets it to GONE, so no button
                                                        // appears.
                                                        if (staticRoot != null && staticRoot.getVisibility() == View.VISIBLE) {
                                                            // The layout params take full width with right
                                                            // gravity. The 20 margins and the 75 by 75 size are
                                                            // raw pixels, not dp, so the button's apparent size
                                                            // changes with screen density.
                                                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                                            layoutParams.gravity = Gravity.RIGHT;
                                                            layoutParams.rightMargin = 20;
                                                            layoutParams.topMargin = 20;
                                                            ImageView imageView = new ImageView(staticRoot.getContext());
                                                            imageView.setImageResource(R.mipmap.icon_close);
                                                            staticRoot.addView(imageView, layoutParams);
                                                            imageView.getLayoutParams().width = 75;
                                                            imageView.getLayoutParams().height = 75;
                                                            imageView.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // Tapping close calls releaseTT. That hides both the
                                                                    // static and the banner containers, destroys both
                                                                    // native-express models and cancels every pending
                                                                    // handler task.
                                                                    releaseTT();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });


                                            }
                                        }, 3000);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void loadADFail(String msg) {
                        // msg must not be null, because equals is called on it. A configuration
                        // error message makes the SDK initialise again with a null argument.
                        if (msg.equals("广告配置数据错误")) {
                            AdSDK.initSDKPlus(null);
                        }
                        // The failure is reported under ard_feed_dadi_fail before the activity
                        // check, so it is sent even while the activity is finishing.
                        UIUtils.reportUmSpecialMsg("ard_feed_dadi_fail", msg);
                        if (activity == null || activity.isFinishing())
                            return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TToast.show(activity, "资源请求失败，请稍后再试！");
                                if (staticRoot != null) {
                                    staticRoot.removeAllViews();
                                    if (staticRoot.getVisibility() == View.VISIBLE)
                                        staticRoot.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
            }
        });

    }


    /**
     * 展示激励视频广告
     *
     * @param mListener   视频展示回调
     * @param playSource  激励视频来源
     * @param dialogTitle 弹窗标题
     * @param dialogDesc  弹窗描述，不为空时展示弹窗
     */
    public void ShowRewardVideoAd(Activity activity, IRewardVideoAdListener mListener, String playSource, String dialogTitle, String dialogDesc) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdSDK.requestVideoAd(new LoadAdCallBack() {
                    @Override
                    public void loadADSuccess(AdCacheModel cacheModel) {
                        if (!cacheModel.isCache()) {
                            // A model that did not come from the cache starts startOpenCachePlus
                            // with 0 for video.
                            AdSDK.startOpenCachePlus(0);
                        }
                        TToast.show(activity, "完整观看视频才能领取奖励哦~");
                        AdSDK.showVideoAd(activity, cacheModel, new PlayVideoCallback() {
                            @Override
                            public void onVideoError(String msg) {
                                TToast.show(activity, msg);
                                // Errors show the SDK message as a toast. The listener hears
                                // onShowFail only if nothing has settled the play yet.
                                if (mListener != null && !isVideoValid) {
                                    isVideoValid = true;
                                    mListener.onShowFail(msg);
                                }
                            }

                            @Override
                            public void onShow() {
                                // Both flags are reset when the video appears. Callbacks that
                                // arrive before onShow use the values left by the previous play.
                                isVideoValid = false;
                                isVideoCLick = false;
                                // The dialog appears only for a non-empty dialogDesc, so passing
                                // null or an empty string suppresses it.
                                if (!TextUtils.isEmpty(dialogDesc))
                                    DialogUtils.ShowVideoAdDialog(dialogTitle, dialogDesc);
                                if (AdContants.isOpenLog()) {
                                    // Maps TT_REWARD, GDT_REWARD and KS_REWARD to their SDK type
                                    // and reports action 0 for a show. Any other ad type leaves
                                    // source at -1, and nothing is reported.
                                    int source = -1;
                                    if (cacheModel.getAdType() == AdType.TT_REWARD) {
                                        source = AdType.TT_SDK_TYPE;
                                    } else if (cacheModel.getAdType() == AdType.GDT_REWARD) {
                                        source = AdType.GDT_SDK_TYPE;
                                    } else if (cacheModel.getAdType() == AdType.KS_REWARD) {
                                        source = AdType.KS_SDK_TYPE;
                                    }
                                    if (source != -1) {
                                        reportVideoClick(0, source, 1);
                                    }
                                }
                            }

                            @Override
                            public void onVideoSkip() {
                                if (mListener != null && !isVideoValid) {
                                    isVideoValid = true;
                                    mListener.onVideoSkip();
                                }
                            }

                            @Override
                            public void onVideoRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                // Whatever the rewardVerify argument is, the first verify callback
                                // counts as success. It passes the model's current level as text,
                                // for example "3", and then sends the reward reports.
                                if (mListener != null && !isVideoValid) {
                                    isVideoValid = true;
                                    mListener.onShowSuccess(String.valueOf(cacheModel.getCurrentLevel()));
                                    reportUserVideoMsg(playSource, cacheModel);
                                }
                            }

                            @Override
                            public void onVideoComplete(int code) {
                                // Only code 1 is handled: it clears the model's ad, and in release
                                // builds it also counts as success if nothing else has settled the
                                // play. In debug builds the listener's success therefore comes
                                // only from onVideoRewardVerify.
                                if (code == 1) {
                                    cacheModel.setAd(null);
                                    if (mListener != null && !isVideoValid && !BuildConfig.DEBUG) {
                                        isVideoValid = true;
                                        mListener.onShowSuccess(String.valueOf(cacheModel.getCurrentLevel()));
                                    }
                                }
                            }

                            @Override
                            public void onAdClicked() {
                                if (AdContants.isOpenLog()) {
                                    // With logging on, only the first click of a play is reported,
                                    // as action 1 with the same ad type mapping as onShow.
                                    if (!isVideoCLick) {
                                        isVideoCLick = true;
                                        int source = -1;
                                        if (cacheModel.getAdType() == AdType.TT_REWARD) {
                                            source = AdType.TT_SDK_TYPE;
                                        } else if (cacheModel.getAdType() == AdType.GDT_REWARD) {
                                            source = AdType.GDT_SDK_TYPE;
                                        } else if (cacheModel.getAdType() == AdType.KS_REWARD) {
                                            source = AdType.KS_SDK_TYPE;
                                        }
                                        if (source != -1) {
                                            reportVideoClick(1, source, 1);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void loadADFail(String msg) {
                        // The toast needs a live activity, but the failure report and onLoadFail
                        // on the listener still happen while it is finishing.
                        if (activity != null && !activity.isFinishing())
                            TToast.show(activity, "当前请求失败，请稍后再试");
                        UIUtils.reportUmSpecialMsg("ard_video_dadi_fail", msg);
                        if (mListener != null)
                            mListener.onLoadFail(msg);
                        // msg must not be null here, since equals is called on it after the
                        // listener has been notified.
                        if (msg.equals("广告配置数据错误")) {
                            AdSDK.initSDKPlus(null);

                        }
                    }
                });
            }
        });

    }

    /**
     * Callers pass action 0 for a show and 1 for a click, along with the mapped SDK type and an
     * inventory of 1.
     */
    private void reportVideoClick(int action, int sdk, int inventory) {
    }

    /**
     * 展示视频更改对应的奖励信息
     */
    private void reportUserVideoMsg(final String source, AdCacheModel mAdCacheModel) {
        UIUtils.reportTalkingData(5, source, mAdCacheModel.getCurrentLevel());
        StringBuilder builder = new StringBuilder();
        // The plain text joins the stored user id, the model's code id and the stored ack with #.
        // For user 42, code id abc and ack 3 it reads 42#abc#3.
        builder.append(PrefUtil.getLong("USERID")).append("#")
                .append(mAdCacheModel.getCodeId()).append("#").append(PrefUtil.getInt("ack"));

        String encode = RSAUtils.getInstance().encryptData(builder.toString());
        // If encryption returns an empty result, the raw code id is sent in its place.
        if (TextUtils.isEmpty(encode)) {
            encode = mAdCacheModel.getCodeId();
        }

        LoaderUser.getInstance().reportUserVideoMsg(source, encode).subscribe(new ResponseObserver<BaseResponse>(disposable) {
            @Override
            public void onSuccess(BaseResponse responses) {
                if (responses != null) {
                    LogUtil.langGe("上报视频播放结束 ： " + (responses.code == 0));
                    try {
                        // The ack in the reply may be a String, parsed as an integer, or a Double,
                        // cut to an int so that 7.0 becomes 7. Any other type, or a value of -1,
                        // leaves the stored ack unchanged. A non-numeric string throws, and the
                        // error is reported instead of crashing.
                        int ack = -1;
                        if (responses.data instanceof String) {
                            ack = Integer.parseInt((String) responses.data);
                        } else if (responses.data instanceof Double) {
                            ack = ((Double) responses.data).intValue();
                        }
                        if (ack != -1) {
                            PrefUtil.putData("ack", ack);
                        }
                    } catch (Exception e) {
                        UIUtils.reportBugly("Unity ACK 解析出错 " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(ApiException e) {
                // The display message is set before the base handler runs, so that handler sees
                // the new text.
                e.setDisplayMessage("上报视频播放结束");
                super.onFailure(e);
            }
        });

        ShowAdDataModel adDataModel = mAdCacheModel.getShowAdDataModel();
        // Without show data, only the first report is sent.
        if (adDataModel == null) {
            return;
        }
        LogUtil.langGe("刚才播放的视频AD信息： " + adDataModel.toString());

        // The model is turned into JSON with the shared Gson instance and compressed before
        // posting.
        String json = Json.gson().toJson(adDataModel);
        json = GzipSaltUtils.compress(json);

        LoaderUser.getInstance().reportPlayVideoAdMsg(json).subscribe(new ResponseObserver<Response<Void>>(disposable) {
            @Override
            public void onSuccess(Response<Void> s) {
                LogUtil.langGe("上报 视频广告信息 ： ");
            }

            @Override
            public void onFailure(ApiException e) {
                // The failure is labelled with this message before the base observer handles it.
                e.setDisplayMessage("反射视频");
                super.onFailure(e);
            }
        });
    }

    /**
     * 展示插屏广告
     *
     * @param mListener 插屏展示回调
     */
    public void ShowInteractionAd(Activity activity, IInteractionAdListener mListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowInterActionAd)
                    return;
                // The previous interaction model is destroyed only when no ad is on screen.
                if (adInteractionCacheModel != null) {
                    destoryInterModel();
                }
                AdSDK.requestInterActionAd(new LoadAdCallBack() {
                    @Override
                    public void loadADSuccess(AdCacheModel cacheModel) {
                        // The model is stored before the show call, so a show failure or close
                        // right away can still find it and destroy it.
                        adInteractionCacheModel = cacheModel;
                        AdSDK.showInteractionAd(activity, cacheModel, new ShowInterActionCallback() {
                            @Override
                            public void showInerActionAd() {
                                // Only the SDK's show callback sets the showing flag, so two
                                // requests made before an ad appears can both go through.
                                isShowInterActionAd = true;
                                if (mListener != null) {
                                    mListener.onAdShowSuccess();
                                }
                            }

                            @Override
                            public void showInterAction(AdCacheModel model) {

                            }

                            @Override
                            public void showInterActionFail(String msg) {
                                // A show failure clears the flag, shows a toast if the activity is
                                // alive, tells the listener and destroys the model.
                                isShowInterActionAd = false;
                                if (activity != null && !activity.isFinishing())
                                    TToast.show(activity, "当前请求失败，请稍后再试");
                                if (mListener != null) {
                                    mListener.onAdShowFail(msg);
                                }
                                destoryInterModel();
                            }

                            @Override
                            public void onADClosed() {
                                // The listener hears onAdClose only while the activity is alive,
                                // but the model is destroyed either way.
                                isShowInterActionAd = false;
                                if (activity!= null&& !activity.isFinishing()) {
                                    if (mListener != null) {
                                        mListener.onAdClose();
                                    }
                                }
                                destoryInterModel();
                            }

                            @Override
                            public void onAdSkip() {
                                // A skip clears the flag and notifies the listener but keeps the
                                // model. The next ShowInteractionAd call, or onDestory, destroys
                                // it.
                                isShowInterActionAd = false;
                                if (activity!= null&& !activity.isFinishing()) {
                                    if (mListener != null) {
                                        mListener.onAdSkip();
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void loadADFail(String msg) {
                        // A failed load clears the flag, starts startOpenCachePlus with 2 and
                        // passes the message to the listener.
                        isShowInterActionAd = false;
                        AdSDK.startOpenCachePlus(2);
                        if (mListener != null) {
                            mListener.onAdLoadFail(msg);
                        }
                    }
                });

            }
        });

    }

    /**
     * Destroys the interaction model at most once, because the field is set to null right after
     * destoryInteractionAd.
     */
    private void destoryInterModel() {
        if (adInteractionCacheModel != null) {
            AdSDK.destoryInteractionAd(adInteractionCacheModel);
            adInteractionCacheModel = null;
        }

    }

    /**
     * releaseTT only posts its work to the UI thread, so that part may run after this method
     * returns. The interaction model and subscriptions are released right away. The disposable is
     * then set to null, so a second call skips the clear.
     */
    public void onDestory() {
        releaseTT();
        destoryInterModel();
        if (disposable != null) {
            disposable.clear();
            disposable = null;
        }
    }

    /**
     * 释放穿山甲广告
     */
    public void releaseTT() {
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (adCacheModel != null) {
                    AdSDK.destoryTTNativeExpressAd(adCacheModel);
                }
                if (bannerCacheModel != null) {
                    AdSDK.destoryTTNativeExpressAd(bannerCacheModel);
                }

                FrameLayout staticRoot = mGameActivity.getStaticRoot();
                if (staticRoot != null && staticRoot.getVisibility() == View.VISIBLE) {
                    staticRoot.removeAllViews();
                    staticRoot.setVisibility(View.GONE);

                }
                FrameLayout bannerRoot = mGameActivity.getBannerRoot();
                if (bannerRoot != null && bannerRoot.getVisibility() == View.VISIBLE) {
                    bannerRoot.removeAllViews();
                    bannerRoot.setVisibility(View.GONE);
                }
                // When the banner container was visible, removeAllViews above has already taken
                // the overlay out of the view tree; here only the reference is cleared.
                if (bannerImage != null) {
                    bannerImage = null;
                }
                if (handler != null) {
                    // Passing null removes every callback and message queued on handler, not only
                    // those of one ad.
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

}
