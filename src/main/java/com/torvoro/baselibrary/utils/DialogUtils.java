/*
 * Shows two kinds of dialog: a non-cancelable alert for a failed network request, and a
 * short-lived tip on the current activity that closes itself after four seconds. The tip dialog
 * and its Timer are static and shared across calls, so cancelling the dialog cancels every pending
 * close.
 */
package com.torvoro.baselibrary.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torvoro.baselibrary.R;
import com.torvoro.baselibrary.base.BaseActivity;
import com.torvoro.baselibrary.base.BaseApplication;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtils {

    private static Timer mTimer;
    private static Dialog dialog;

    /**
     * Both buttons only dismiss; setCancelable(false) keeps back presses and outside taps from
     * closing it, so a button must be pressed.
     */
    public static void showAdConfigFail(final BaseActivity mainActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle("提示");
        builder.setMessage("当前网络请求失败, 请稍后再试");
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static void ShowVideoAdDialog(String title, String showMsg) {
        // With no current activity there is nothing to attach the dialog to, so nothing is shown.
        if (BaseApplication.instance().getCurrentActivity() == null) {
            return;
        }
        // The dialog is skipped when the string from UIUtils.getLocationNative(1) contains any of
        // the four listed names.
        String city = UIUtils.getLocationNative(1);
        if (city.contains("北京") || city.contains("上海") || city.contains("广州") || city.contains("深圳")) {
            return;
        }

        // dialog is static, so a second call replaces it. Each timer task dismisses the dialog of
        // its own call.
        dialog = new Dialog(BaseApplication.instance().getCurrentActivity(), R.style.base_dialog_style2);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(BaseApplication.instance().getCurrentActivity(), R.layout.base_dialog_video_ad_layout, null);
        TextView dialogTitle = view.findViewById(R.id.id_video_ad_tips_dialog_title);
        TextView dialogDesc = view.findViewById(R.id.id_video_ad_tips_dialog_desc);
        // An empty title or message leaves the layout's own text in place; otherwise the text is
        // parsed as HTML.
        if (!TextUtils.isEmpty(title)) {
            dialogTitle.setText(Html.fromHtml(title));
        }

        if (!TextUtils.isEmpty(showMsg)) {
            dialogDesc.setText(Html.fromHtml(showMsg));
        }
        dialog.setContentView(view);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling drops the shared timer, so close tasks still pending from any call
                // are cancelled too; a later call creates a new timer.
                if (null != mTimer) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        });
        dialog.show();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        final Dialog shown = dialog;
        // Runs on the Timer's background thread 4000 ms after showing, and dismisses only if that
        // dialog is still up.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (null != shown && shown.isShowing()) {
                    shown.dismiss();
                }
            }
        }, 4000);
    }
}
