/*
 * Runs the app's launch screen. It sets up the window and the splash area, checks runtime
 * permissions, and then lets WelcomePresenter drive the startup requests. When all permissions are
 * granted, showMainFunction asks for an update check, a registration config when no token is
 * stored, and the ad config, which waits for consent when AppInfo.isPass is 0. The presenter
 * reports back through the WelcomeViewImpl methods: ZoomOutSplashView shrinks the splash ad away,
 * and goToMainActivity then shows either the login fragment or the game. The WeChat login entry
 * point drops repeated codes, using two fields that each resume clears.
 */
package com.renvivan.common.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torvoro.baselibrary.ad.AdSDK;
import com.torvoro.baselibrary.ad.model.AdCacheModel;
import com.torvoro.baselibrary.base.BaseActivity;
import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.TToast;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.sqlite.KsAdShowMsgDao;
import com.qq.e.ads.splash.SplashAD;
import com.renvivan.common.fragments.LoginFragment;
import com.renvivan.common.presenter.WelcomeViewImpl;
import com.renvivan.common.services.OverLayService;
import com.renvivan.common.utils.ContantsUtil;
import com.renvivan.common.utils.PassAppShopDialog;
import com.renvivan.common.utils.SplashZoomOutManager;
import com.renvivan.common.views.WelcomePresenter;
import com.renvivan.xfty.R;

import java.util.ArrayList;
import java.util.List;

import org.zenbevio.java.GameActivity;

public class WelcomeActivity extends BaseActivity implements WelcomeViewImpl {

    private WelcomePresenter presenter;

    private ViewGroup splashView;
    private ViewGroup zoomOutView;
    /**
     * The request code is sent with each permission request, and onRequestPermissionsResult
     * matches it to tell this screen's request apart.
     */
    private int PERMISSIONS_REQUEST_CODE = 1102;

    private LoginFragment loginFragment;

    private FrameLayout main_progress_root;

    private RelativeLayout splash_root;


    @Override
    protected void setWindowFlag() {
        // The bars are hidden and the screen kept on only when the shared showStatueBar switch is
        // set. onWindowFocusChanged tests the same switch.
        if (ContantsUtil.showStatueBar) {
            hideNavigationBar();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void hideNavigationBar() {
        // From KitKat on, sticky immersive mode hides the bars again after a swipe briefly reveals
        // them. Older versions can only dim them with low-profile mode.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    @Override
    protected void requestNetWork() {

        presenter = new WelcomePresenter(this);

        checkAndRequestPermission();
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system can bring the bars back when the window regains focus, so the flags are
        // reapplied each time focus returns, when setWindowFlag hid them.
        if (hasFocus && ContantsUtil.showStatueBar) {
            hideNavigationBar();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A running overlay service is stopped whenever this screen starts. The static flag is
        // cleared first, so later starts skip the stop.
        if (OverLayService.isStarted) {//判断悬浮窗口是否存在
            OverLayService.isStarted = false;
            Intent intent = new Intent(WelcomeActivity.this,OverLayService.class);
            stopService(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume resets the WeChat state, so the same code can be bound again and
        // registerUser can run once more.
        weChatCodeCache = "";
        idWechatcallback = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void initViews() {
        main_progress_root = findViewById(R.id.main_progress_root);
        splash_root = findViewById(R.id.splash_root);
        splashView = findViewById(R.id.splash_container);
        // Multiplying before dividing keeps integer precision, and the container takes the top
        // four fifths of the screen. For a 2000 px screen the height is 2000 * 4 / 5 = 1600 px,
        // whereas 4 / 5 computed first would give 0.
        splashView.getLayoutParams().height = UIUtils.getScreenHeight() * 4 / 5;
        splashView.setClickable(true);

        // The ad bookkeeping is kept per day. If the stored date equals today, the cached KS ad
        // play records are reloaded. Otherwise, including on first run when nothing is stored,
        // today's date is saved, the dislike flag is cleared, and both the table and the in-memory
        // list are emptied.
        String date = PrefUtil.get("TODAY_DATE", "");
        String today = UIUtils.getYearMonthDay();
        if (!TextUtils.isEmpty(date) && date.equals(today)) {
            AdSDK.cacheKsAdPlayMsg();
        } else {
            PrefUtil.putData("TODAY_DATE", today);
            PrefUtil.putData("TT_CLICK_DISLIKE", false);
            KsAdShowMsgDao.getInstance().clearTable();
            AdSDK.ksAdList.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TToast.reset();
    }

    /**
     * Together, synchronized and the null check make sure the login fragment is added once.
     * commitAllowingStateLoss lets the add go through even after the activity has saved its state.
     */
    private synchronized void showLoginFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.main_frag_root, loginFragment, loginFragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    /**
     * idWechatcallback limits registerUser to once per resume, and weChatCodeCache holds the last
     * code passed to bindUser.
     */
    private boolean idWechatcallback = false;
    private String weChatCodeCache = "";

    /**
     * Without a network this returns before the progress overlay appears. An empty code registers
     * a new user, but only the first time after a resume. A non-empty code is bound unless it
     * matches the cached one, so "abc" followed by "abc" binds only once.
     */
    public void wechatLogin(String code) {

        if (!ContantsUtil.checkNetWork(WelcomeActivity.this))
            return;

        main_progress_root.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(code)) {
            if (!idWechatcallback) {
                idWechatcallback = true;
                presenter.registerUser();
            }
        } else {
            if (!TextUtils.isEmpty(weChatCodeCache) && weChatCodeCache.equals(code))
                return;
            weChatCodeCache = code;
            presenter.bindUser(code);
        }
    }

    private void showMainFunction() {
        // The app info is initialised before the network check, so it is set up even when the
        // method stops there.
        BaseApplication.initAppInfo();

        if (!ContantsUtil.checkNetWork(WelcomeActivity.this))
            return;

        presenter.checkUpdate();

        String token = PrefUtil.get("access_token", "");
        if (TextUtils.isEmpty(token)) {
            presenter.requestConfigRegister();
        }

        // When isPass is 0, the ad config is requested only after the user accepts the dialog, and
        // declining closes the screen. Otherwise it is requested at once.
        if (AppInfo.isPass == 0) {
            PassAppShopDialog passAppShopDialog = new PassAppShopDialog(this);
            passAppShopDialog.setOnClickBottomListener(new PassAppShopDialog.OnClickBottomListener() {
                @Override
                public void onPassYesClick() {
                    passAppShopDialog.dismiss();

                    presenter.requestADConfig();
                }

                @Override
                public void onPassNoClick() {
                    finish();
                }

                @Override
                public void clickYszc() {
                    // Each agreement link opens in WebViewActivity through its "webUrl" extra.
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("webUrl", AppInfo.Yinsi_agree);
                    getActivity().startActivity(intent);
                }

                @Override
                public void clickYhxy() {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("webUrl", AppInfo.User_agree);
                    getActivity().startActivity(intent);
                }
            });
            passAppShopDialog.show();
        } else {
            presenter.requestADConfig();
        }
    }


    /**
     * On Android M and later, five permissions are checked one by one and every missing one is
     * collected. On older versions the list stays empty, so the main flow starts right away.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (lackedPermission.size() == 0) {
            //权限齐全
            showMainFunction();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermission(requestPermissions);
        }
    }

    private void requestPermission(String[] requestPermission) {
        if (requestPermission != null && requestPermission.length > 0) {
            ActivityCompat.requestPermissions(this, requestPermission, PERMISSIONS_REQUEST_CODE);
        } else { //如果没有参数，就请求默认的权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
        }
    }


    /**
     * An empty grantResults array is an interrupted request and counts as not granted.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A different request code or any denial shows a toast, opens this app's system settings
        // page and closes the screen. The user has to launch the app again after granting the
        // permissions.
        if (requestCode == PERMISSIONS_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            showMainFunction();
        } else {
            TToast.show(WelcomeActivity.this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }


    @Override
    public void showHomeFragment() {
        System.out.println("time0 " + System.currentTimeMillis());
        main_progress_root.setVisibility(View.GONE);

        // A zero transition removes the switch animation, and finishing keeps Back from returning
        // to the launch screen.
        Intent intent = new Intent(WelcomeActivity.this, GameActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void goToMainActivity() {
        // The splash area is hidden first. The login fragment appears if either the WeChat name or
        // the access token is empty, and only with both stored does the flow go straight to the
        // game.
        splash_root.setVisibility(View.GONE);
        String wechatName = PrefUtil.get("WECHAT_NAME", "");
        String token = PrefUtil.get("access_token", "");
        if (TextUtils.isEmpty(wechatName) || TextUtils.isEmpty(token))
            showLoginFragment();
        else
            showHomeFragment();
    }

    @Override
    public void removeSplashViewChild() {
        splashView.removeAllViews();
    }

    @Override
    public ViewGroup getSplashView() {
        return splashView;
    }

    @Override
    public void cleanZoomOut() {
        // The reference is cleared after removal, so repeat calls do nothing.
        if (zoomOutView != null) {
            UIUtils.removeFromParent(zoomOutView);
            zoomOutView = null;
        }
    }

    /**
     * If the container has no ad view, this goes straight on. Otherwise the first child is made
     * visible and zoomed out into the content root, and the returned view is kept for
     * cleanZoomOut. Every path ends in exactly one call to goToMainActivity.
     */
    @Override
    public void ZoomOutSplashView(AdCacheModel cacheModel) {
        if (splashView != null) {
            SplashZoomOutManager mSplashZoomOutManager = SplashZoomOutManager.getInstance();
            View splash = splashView.getChildAt(0);
            if (splash == null) {
                goToMainActivity();
                return;
            }
            splash.setVisibility(View.VISIBLE);
            ViewGroup content = findViewById(android.R.id.content);
            zoomOutView = mSplashZoomOutManager.startZoomOut(splash, content, content, new SplashZoomOutManager.AnimationCallBack() {
                @Override
                public void animationStart(int animationDuration) {
                }

                @Override
                public void animationEnd() {
                    // The ad is told that its zoom-out has finished only when the cached object is
                    // a SplashAD.
                    Object obj = cacheModel.getAd();
                    if (obj instanceof SplashAD) {
                        ((SplashAD) obj).zoomOutAnimationFinish();
                    }
                }
            });
        }
        goToMainActivity();
    }
}
