/*
 * Shared static state and helpers: WeChat and Bugly ids, mutable flags and a list read across
 * screens, a resident notification builder, and a network check that halts the app through a
 * dialog when offline.
 */
package com.renvivan.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;

import com.torvoro.baselibrary.base.BaseActivity;
import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.remote.bean.LocalApkBean;
import com.torvoro.baselibrary.utils.NetworkUtil;
import com.torvoro.baselibrary.widgets.CustomerNotification;
import com.renvivan.common.activity.WelcomeActivity;
import com.renvivan.xfty.R;

import java.util.List;

public class ContantsUtil {
    public static final String BUGLY_APPID = "";
    public static final String APP_ID = "";
    public static CharSequence InviteCode = "ooo:";
    /**
     * Shared local APK list; it stays null until some caller assigns it.
     */
    public static List<LocalApkBean> localApkBeanList;
    public static boolean showStatueBar=false;
    /**
     * Computed when this class first loads, so BaseApplication.instance() must already exist by
     * then. With MyApplcation it is "com.renvivan.xfty.wx.login".
     */
    public static final String STATE_LOGIN = BaseApplication.instance().getApplicationId()+".wx.login";
    public static boolean isBackButton = true;

    /**
     * 显示常驻通知
     *
     * @param Content 通知内容，为空时使用默认内容
     */
    public static void showNotifiContent(String Content, BaseActivity context) {
        // btnImg holds the notifi_btn_content string, and the value "no" turns the notification
        // off entirely.
        Resources resources = context.getResources();
        String btnImg = resources.getString(R.string.notifi_btn_content);
        if (btnImg.equals("no")){
            return;
        }

        // Null or empty Content falls back to the notifi_content resource; both branches pass the
        // same button text.
        if (TextUtils.isEmpty(Content)) {
            // The title is the app_name string from com.qq.e.R, not from this app's R.
            CustomerNotification.showNotificationResident(context, WelcomeActivity.class,
                    resources.getString(com.qq.e.R.string.app_name),
                    resources.getString(R.string.notifi_content), R.mipmap.icon_logo,
                    btnImg);
        } else {
            CustomerNotification.showNotificationResident(context, WelcomeActivity.class,
                    resources.getString(com.qq.e.R.string.app_name), Content,
                    R.mipmap.icon_logo,
                    resources.getString(R.string.notifi_btn_content));
        }

    }

    /**
     * 检查网络，无网络时弹窗提示并退出
     *
     * @return 是否已连接网络
     */
    public static boolean checkNetWork(Context context) {
        // Returns false right after showing the dialog, because show() does not wait; callers must
        // stop their own work on false.
        if (!NetworkUtil.with(context).isConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("系统提示");
            builder.setMessage("请检查网络链接");
            // Not cancelable, so back cannot dismiss it, and the only way out is the button, which
            // kills this process.
            builder.setCancelable(false);
            builder.setPositiveButton(" 确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            builder.show();
            return false;
        }
        return true;
    }


}
