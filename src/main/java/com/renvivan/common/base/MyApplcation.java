/*
 * Application subclass that gives BaseApplication the app id and name and starts third-party
 * services: Bugly crash reporting, the device identifier SDK with its OAID lookup, Glide memory
 * tuning and an activity lifecycle callback.
 */
package com.renvivan.common.base;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bun.miitmdid.core.JLibrary;
import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.utils.actv.CustomerActiviityLifecycle;
import com.qq.e.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.renvivan.common.utils.OaidHelper;
import com.renvivan.xfty.BuildConfig;

/**
 * 用于初始化第三方
 */
public class MyApplcation extends BaseApplication {
    @Override
    protected void tini() {

    }

    @Override
    protected void initBugly() {
        CrashReport.initCrashReport(getApplicationContext(), "", BuildConfig.DEBUG);
    }


    @Override
    protected void init() {
        // Identifier SDK failures are caught and reported through Bugly, so startup goes on
        // without an OAID.
        try {
            JLibrary.InitEntry(this);
            OaidHelper.getInstance().init(this);
        } catch (Exception ee) {
            UIUtils.reportBugly("王小明 oaid init出错 " + ee.getMessage());
        }
        // LOW makes Glide's memory cache and bitmap pool smaller than their defaults.
        Glide.get(this).setMemoryCategory(MemoryCategory.LOW);
        registerActivityLifecycleCallbacks(new CustomerActiviityLifecycle());
    }

    @Override
    public String getApplicationId() {
        return "com.renvivan.xfty";
    }

    @Override
    public String getAppName() {
        return instance().getString(R.string.app_name);
    }


}
