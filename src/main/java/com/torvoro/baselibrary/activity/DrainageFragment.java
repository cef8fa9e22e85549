/*
 * Lists a fixed set of packages, marks the ones installed on the device, and on a tap either
 * downloads and installs an archive or launches the installed package. setListener fills
 * usefulPak, copies its values into valueList and hands that list to DraAdapter. The same AppModel
 * objects sit in both collections, so onResume can update them through the map and then refresh
 * the adapter. A download reports through DownLoadOKCallback: progress feeds the dialog in
 * mProgress, and success or failure dismisses it on handler's thread; on success an install intent
 * is started.
 */
package com.torvoro.baselibrary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvoro.baselibrary.R;
import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.base.BaseFragment;
import com.torvoro.baselibrary.utils.DownLoadOKCallback;
import com.torvoro.baselibrary.utils.DownLoaderUtil;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.TToast;
import com.torvoro.baselibrary.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DrainageFragment extends BaseFragment implements View.OnClickListener{
    private RecyclerView dra_recycler;
    /**
     * Keyed by package name; each value is also in valueList, so edits made through the map show
     * in the list.
     */
    private Map<String,AppModel> usefulPak=new HashMap<>();
    /**
     * Built from a HashMap, so row order follows the map's iteration order, not the order of the
     * put calls.
     */
    private List<AppModel> valueList;
    private DraAdapter adapter;
    /**
     * Bound to the looper of the thread that creates the fragment; the success and failure
     * callbacks post their work here.
     */
    private Handler handler=new Handler(Looper.myLooper());
    /**
     * Null while no download dialog is open; it is set back to null when a download ends, so the
     * next download builds a new dialog.
     */
    private ProgressDialog mProgress;


    @Override
    protected void setListener() {
        usefulPak.put("com.vocdoo.ddzl",new AppModel("com.vocdoo.ddzl"));
        usefulPak.put("com.vocdoo.xfyzc",new AppModel("com.vocdoo.xfyzc"));
        usefulPak.put("com.renvivan.ascd",new AppModel("com.renvivan.ascd"));
        usefulPak.put("com.renvivan.wjyzc",new AppModel("com.renvivan.wjyzc"));

        valueList=new ArrayList<>(usefulPak.values());
        adapter=new DraAdapter(valueList);
        dra_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        dra_recycler.setAdapter(adapter);
        adapter.setItemCallback(new RecycleViewCallback() {
            @Override
            public void onItemClickPosition(int pos, View view) {
                // valueList was built from the map's values, so both have the same size and this
                // keeps pos inside valueList.
                if (usefulPak.size()> pos){
                    AppModel appModel=valueList.get(pos);
                    if (appModel!=null){
                        // Only an entry not installed with a non-empty downloadUrl starts a download;
                        // every other tap launches the package stored in mainAct.
                        if (appModel.appStatue==0&&!TextUtils.isEmpty(appModel.downloadUrl)){
                            downLoadNewApp(appModel.downloadUrl);
                        }else{
                            FragmentActivity activity=getActivity();
                            // Throws if the fragment is detached instead of passing null to
                            // launchApp.
                            Objects.requireNonNull(activity);
                            UIUtils.launchApp(appModel.mainAct,activity);
                        }

                    }
                }
            }
        });



    }

    private void downLoadNewApp(String url) {
        DownLoaderUtil.getInstance().prepareResourcse(url, new DownLoadOKCallback() {
            @Override
            public void onDownloading(int progress) {
                // Progress that arrives after the fragment is detached is dropped; the rest is
                // moved to the UI thread because the dialog is touched there.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is shown out of a fixed total of 100, e.g. 42 appears as 42/100
                        // through the dialog's number format.
                        updateDownLoadProgress(progress,100);
                    }
                });
            }

            @Override
            public void onDownloadSuccess(final String path) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        if (mProgress != null) mProgress.dismiss();
                        mProgress = null;
                        TToast.show(getActivity(),"下载完成");

                        // The first action and data are overwritten: setAction makes the intent
                        // ACTION_VIEW, and setDataAndType below replaces the URI with the
                        // downloaded archive.
                        Intent install=new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:"+getActivity().getPackageName()));
                        install.setAction(Intent.ACTION_VIEW);
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.addCategory(Intent.CATEGORY_DEFAULT);
                        /**
                         * Android 7.0 及以上通过 FileProvider 安装
                         */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // getUriForFile needs a provider registered with this authority, the
                            // application id followed by .AppFileProvider; the read grant lets the
                            // installer open the content URI.
                            Uri contentUri = FileProvider.getUriForFile(getActivity(), BaseApplication.instance().getApplicationId()+ ".AppFileProvider", new File(path));
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            Uri uri =null;
                            try{
                                // Older versions get a plain file URI built from the absolute
                                // path.
                                uri = Uri.parse("file://" + new File(path).getAbsolutePath());
                                install.setDataAndType(uri, "application/vnd.android.package-archive");
                            }catch (RuntimeException exception){
                                exception.printStackTrace();
                            }

                        }

                        getActivity().startActivity(install);
                    }
                });

            }

            @Override
            public void onDownloadFail() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TToast.show(getActivity(),"下载失败了，请检查网络");
                        if (getActivity() == null) return;
                        if (mProgress != null) mProgress.dismiss();
                        mProgress = null;
                    }
                });

            }
        });


    }

    /**
     * The dialog is created on the first progress call of a download and cannot be cancelled by the
     * user; the download's end dismisses it. Max is reapplied on every call.
     */
    private void updateDownLoadProgress(int cur,int total) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(getActivity());
            mProgress.setTitle("应用更新。。。");
            mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setProgressNumberFormat("%d/%d");
            mProgress.show();
        }
        mProgress.setMax(total);
        mProgress.setProgress(cur);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The installed application list is queried only when none is cached, so later resumes
        // reuse the first result; the logs record the start time, then the elapsed time and the
        // number of apps found.
        if (pkgAppsList == null || pkgAppsList.size() == 0) {
            long startTime = System.currentTimeMillis();
            LogUtil.langGe("DrainageFragment "+startTime);
            pkgAppsList = getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            LogUtil.langGe("DrainageFragment "+(System.currentTimeMillis() - startTime)+"   "+pkgAppsList.size());

        }
        if (pkgAppsList.size() > 0) {
            for (ApplicationInfo packageInfo : pkgAppsList) {
                // 获取应用包名用于跳转
                if (packageInfo != null) {
                    LogUtil.langGe("DrainageFragment  "+packageInfo.packageName);
                    // Only packages in the fixed set are updated: status 1 switches the row to its
                    // launch label, and the real label and icon id replace the placeholder values
                    // from AppModel's constructor.
                    if (usefulPak.containsKey(packageInfo.packageName)) {
                        //已安装的应用标记为可直接体验
                        usefulPak.get(packageInfo.packageName).appStatue = 1;
                        usefulPak.get(packageInfo.packageName).appName = packageInfo.loadLabel(getActivity().getPackageManager()).toString();
                        usefulPak.get(packageInfo.packageName).appIcon = packageInfo.icon;
                    }
                }
            }
            // Runs on every resume with a non-empty list, because the model objects were changed
            // in place.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Cached result of getInstalledApplications; null until the first onResume.
     */
    private List<ApplicationInfo> pkgAppsList;



    /**
     * One row: mainAct holds the package name used both to launch the app and to resolve its icon,
     * appIcon is a resource id inside that package with 0 meaning none, and appStatue 0 means the
     * package was not found installed. The constructor never sets downloadUrl, so it stays null
     * unless assigned elsewhere.
     */
    class AppModel {
        public int appIcon;
        public String mainAct;
        public String description;
        public String appName;
        public String downloadUrl;
        public int appStatue=0;

        public AppModel(String s) {
            mainAct=s;
            description="这是一款牛逼的产品";
            appName="XXXX";
        }
    }

    @Override
    public int layoutId() {
        return R.layout.base_fragment_drainage;
    }

    @Override
    public void onInit() {
        // setListener attaches the adapter to dra_recycler, so this lookup has to run before it.
        dra_recycler=findView(R.id.dra_recycler);

    }

    @Override
    public void onClick(View v) {
        // A tap that UIUtils.isFastClick judges too close to the previous one is ignored.
        if (UIUtils.isFastClick()){
            return;
        }
        v.getId();

    }
}
