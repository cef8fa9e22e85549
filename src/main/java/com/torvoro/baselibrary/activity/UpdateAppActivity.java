/*
 * Shows an app-update prompt built from an UpdateBean passed in the launching Intent under the key
 * "UpdateBean", and on confirmation downloads the package and opens the system installer.
 * initViews reads the bean and hides the cancel button for forced updates. onClick starts the
 * download on a new thread, and the DownLoaderUtil callbacks return to the main thread to drive a
 * lazily created ProgressDialog and, on success, launch the install intent. mProgress is shared by
 * the progress, success, failure and onDestroy paths; the success and failure paths dismiss it and
 * reset it to null.
 */
package com.torvoro.baselibrary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.torvoro.baselibrary.R;
import com.torvoro.baselibrary.base.BaseActivity;
import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.remote.bean.UpdateBean;
import com.torvoro.baselibrary.utils.DownLoadOKCallback;
import com.torvoro.baselibrary.utils.DownLoaderUtil;
import com.torvoro.baselibrary.utils.TToast;
import com.torvoro.baselibrary.utils.UIUtils;

import java.io.File;

public class UpdateAppActivity extends BaseActivity implements View.OnClickListener {
    private UpdateBean updateBean;

    private TextView update_app_content;
    private TextView update_app_cancle;
    private TextView update_app_sure;

    private ProgressDialog mProgress;

    /**
     * Bound to the looper of the thread that constructs the activity. The download callbacks post
     * through it so that toasts, dialog changes and startActivity run there rather than on the
     * download thread.
     */
    private Handler handler = new Handler(Looper.myLooper());

    @Override
    protected void setWindowFlag() {
    }

    @Override
    protected void requestNetWork() {

    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (null != intent) {
            // Stays null if the extra is absent. Later code checks for that, and downLoadNewApp
            // then shows a failure toast instead of downloading.
            updateBean = (UpdateBean) intent.getSerializableExtra("UpdateBean");
        }

        update_app_content = findViewById(R.id.update_app_content);
        update_app_cancle = findViewById(R.id.update_app_cancle);
        update_app_sure = findViewById(R.id.update_app_sure);
        update_app_content.setOnClickListener(this);
        update_app_cancle.setOnClickListener(this);
        update_app_sure.setOnClickListener(this);
        // A forced update hides cancel, and onBackPressed also refuses to close the screen, so the
        // user can only confirm.
        if (null != updateBean) {
            if (updateBean.isForce()) {
                update_app_cancle.setVisibility(View.GONE);
            } else {
                update_app_cancle.setVisibility(View.VISIBLE);
            }

            // A null or empty description leaves the layout's own text in place.
            if (!TextUtils.isEmpty(updateBean.getDesc()))
                update_app_content.setText(updateBean.getDesc());
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_activity_update_app;
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when a bean is present and is not forced. With a null bean,
        // back presses are also ignored.
        if (updateBean != null) {
            if (!updateBean.isForce()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the dialog from outliving the activity window if the activity is
        // destroyed during a download.
        if (null != mProgress) {
            mProgress.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // UIUtils.isFastClick drops rapid repeated taps, so a double tap does not start a second
        // download thread. Taps on the content view also arrive here but match neither branch.
        if (UIUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.update_app_cancle) {
            finish();
        } else if (id == R.id.update_app_sure) {
            TToast.show(this, "正在下载, 请稍后……");
            // The download runs off the main thread, and results come back through the callbacks
            // set up in downLoadNewApp.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downLoadNewApp();
                }
            }).start();
        }
    }

    /**
     * 下载安装包，下载完成后启动安装
     */
    private void downLoadNewApp() {
        // This runs on the worker thread, so the toast has to be posted to the handler.
        if (null == this.updateBean) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    TToast.show(UpdateAppActivity.this, "下载失败了，请重试……");
                }
            });

            return;
        }

        String url = updateBean.getUrl();
        DownLoaderUtil.getInstance().prepareResourcse(url, new DownLoadOKCallback() {
            @Override
            public void onDownloading(final int progress) {
                // Each progress value from the downloader is shown against a fixed max of 100, so
                // it is treated as a percentage.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDownLoadProgress(progress, 100);
                    }
                });
            }

            @Override
            public void onDownloadSuccess(final String downloadFileName) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed and cleared so that a later download builds a
                        // fresh one.
                        if (null != mProgress) mProgress.dismiss();
                        mProgress = null;
                        TToast.show(UpdateAppActivity.this, "下载完成");
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri contentUri = FileProvider.getUriForFile(UpdateAppActivity.this, BaseApplication.instance().getApplicationId() + ".AppFileProvider", new File(downloadFileName));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            try {
                                Uri parse = Uri.parse("file://" + new File(downloadFileName).getAbsolutePath());
                                intent.setDataAndType(parse, "application/vnd.android.package-archive");
                            } catch (RuntimeException ex) {
                                ex.printStackTrace();
                            }
                        }

                        startActivity(intent);
                    }
                });

            }

            @Override
            public void onDownloadFail() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TToast.show(UpdateAppActivity.this, "下载失败了，请检查网络");
                        if (null != mProgress) mProgress.dismiss();
                        mProgress = null;
                    }
                });
            }
        });
    }

    /**
     * 更新APP 下载进度
     */
    private void updateDownLoadProgress(int progress, int max) {
        // The dialog is created on the first progress update and cannot be dismissed by back or by
        // outside taps; later calls only update max and value. With progress 42 and max 100, the
        // "%d/%d" format shows 42/100.
        if (null == this.mProgress) {
            this.mProgress = new ProgressDialog(UpdateAppActivity.this);
            mProgress.setTitle("应用更新。。。");
            mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setProgressNumberFormat("%d/%d");
            mProgress.show();
        }

        this.mProgress.setMax(max);
        this.mProgress.setProgress(progress);

    }
}
