/*
 * Keeps process-wide app and device facts in static fields that other code reads directly, along
 * with fixed keys and settings. setVersion fills the package name, version and install channel,
 * setNetwork takes a connection snapshot plus the MAC string, and setTelephony fills the Android
 * ID and, on older releases, IMEI and IMSI. Until those run, the fields hold their declared
 * defaults. Each setter catches its own failures and passes a message to UIUtils.reportBugly
 * rather than throwing.
 */
package com.torvoro.baselibrary.base.appdatas;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.NetworkUtil;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.UIUtils;
import com.meituan.android.walle.WalleChannelReader;

import java.net.NetworkInterface;

public class AppInfo {
    //版本名称
    public static String versionName = "";
    //版本号
    public static int versionCode = 1;
    //用来保存安装渠道
    public static String market = "default";
    //应用包名
    public static String packageName = "";
    //国际移动设备识别码
    public static String imei = "";
    //国际移动用户识别码
    public static String imsi = "";
    public static String androidId = "";
    //网络是否不可用
    public static boolean networkUnavailable = true;
    //网络类型
    public static String networkType = "";
    /**
     * Defaults to false, and networkUnavailable starts as true, so before the first setNetwork
     * call the app reads as offline.
     */
    public static boolean isWifi;
    /**
     * ip 地址
     **/
    public static String ip;
    /**
     * mac 地址
     **/
    public static String mac;
    private static int pkgId = 0;
    /**
     * 60 is not below 3, so LoaderUser.getBizName resolves to /ctr-bohemian; the same number also
     * becomes a path segment in the ad-config and cache-report URLs.
     */
    private static int appId = 60;

    public static final int maxCount = 1000;
    public static double[] decayWeights = new double[]{
            1.0, 0.8, 0.6, 0.5, 0.4, 0.35, 0.3, 0.25, 0.2, 0.18, 0.16, 0.14, 0.1, 0.08, 0.04, 0.02, 0.005
    };


    public static final String umAppKey = "";


    public static String User_agree = "http://product.example/agreement.html";
    public static String Yinsi_agree = "http://product.example/privacy.html";

    public static String location = "0,0";
    public static String accessToken = null;
    public static int isPass = 0;

    /**
     * Must run after BaseApplication is created, because the channel lookups below use
     * BaseApplication.instance(); the passed context only serves the PackageManager query.
     */
    public static void setVersion(Context context) {

        try {
            PackageManager manager = context.getPackageManager();
            // The assignment inside the argument sets packageName before the lookup, so it is
            // filled in even when getPackageInfo throws.
            PackageInfo info = manager.getPackageInfo(packageName = context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
            LogUtil.langGe("setVersion : "+packageName+"  "+versionName);
            String channel = "";
            String beforeUpdateMarket = PrefUtil.get("beforeUpdateMarket");
            String ksChannel = HumeSDK.getChannel(BaseApplication.instance());
            String mtChannel = WalleChannelReader.getChannel(BaseApplication.instance());
            // Channel priority is HumeSDK, then WalleChannelReader, then the literal "default";
            // e.g. an empty HumeSDK value and a Walle value of "abc" give "abc".
            if (!TextUtils.isEmpty(ksChannel)) {
                channel = ksChannel;
            } else if (!TextUtils.isEmpty(mtChannel)) {
                channel = mtChannel;
            }
            if (TextUtils.isEmpty(channel)) {
                channel = "default";
            }
            // The first resolved channel is stored under beforeUpdateMarket and wins on every
            // later call, so market stays "abc" even after an update whose package carries "xyz".
            if (TextUtils.isEmpty(beforeUpdateMarket)) {
                market = channel;
                PrefUtil.putData("beforeUpdateMarket",channel );
            } else {
                market = beforeUpdateMarket;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            UIUtils.reportBugly("张三 AppInfo setVersion "+e.getMessage());
        }

    }

    /**
     * Takes a one-time snapshot through NetworkUtil; the fields do not follow later connectivity
     * changes, so call again to refresh them.
     */
    public static void setNetwork(Context context) {
        NetworkUtil networkUtil = NetworkUtil.with(context);
        networkUnavailable = networkUtil.isUnavailable();
        networkType = networkUtil.getNetworkClass();
        isWifi = networkUtil.isWifi();
        mac = getMacAddress();
    }

    /**
     * Tries the interface eth1 first and then wlan0, and renders its hardware address as
     * colon-separated uppercase hex.
     */
    public static String getMacAddress() {
        try {
            StringBuffer buf = new StringBuffer();
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) return "02:00:00:00:00:02";

            // A null address makes the loop throw; the catch below then reports it and the method
            // returns an empty string.
            byte[] addr = networkInterface.getHardwareAddress();
            for (byte b : addr) {
                // Bytes are formatted unsigned, e.g. 0x0A and (byte) 0xFF give "0A:FF:" before the
                // trailing colon is dropped.
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            return buf.toString();
        } catch (Exception e) {
            UIUtils.reportBugly("张三 AppInfo getMacAddress "+e.getMessage());
        }

        return "";
    }

    /**
     * Without the phone-state permission, getDeviceId throws on the older releases, and the catch
     * below handles it.
     */
    public static void setTelephony(Context context) {
        try {
            androidId = Settings.Secure.getString(BaseApplication.instance().getContentResolver(), Settings.Secure.ANDROID_ID);
            LogUtil.langGe("android ID "+androidId);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // P is API 28, so this branch covers API 29 and later: imei is cleared and imsi
                // keeps its current value.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imei = "";
                } else {
                    imei = telephonyManager.getDeviceId();
                    imsi = telephonyManager.getSubscriberId();
                    LogUtil.langGe("android imei "+imei);
                }
            }
        } catch (Exception e) {
            UIUtils.reportBugly("张三 AppInfo setTelephony "+e.getMessage());
            e.printStackTrace();
            if (imei == null) {
                imei = "";
            }
        }
    }

    public static int appId() {
        return appId;
    }

    public static int pkgId() {
        return pkgId;
    }

    /**
     * Joins the current field values into one line for logging; it includes accessToken, imei and
     * imsi as they stand, and null fields print as "null".
     */
    public static String getString() {


        return "AppInfo{" +
                "versionName=" + versionName +
                ", versionCode='" + versionCode + '\'' +
                ", market='" + market + '\'' +
                ", packageName=" + packageName +
                ", imei=" + imei +
                ", imsi=" + imsi +
                ", androidId=" + androidId +
                ", networkUnavailable=" + networkUnavailable +
                ", networkType=" + networkType +
                ", isWifi=" + isWifi +
                ", ip=" + ip +
                ", mac=" + mac +
                ", appId=" + appId +
                ", location=" + location+
                ", accessToken=" + accessToken+
                ", isPass=" + isPass+
                '}';
    }

    public final static String video_dadi_fail = "ard_video_dadi_fail";
    public final static String feed_dadi_fail = "ard_feed_dadi_fail";
    public final static String other_fail = "ard_other_fail";
    public final static String umAdSplash = "ard_ad_splash";
    public final static String umAdInsert = "ard_ad_insert";
    public final static String umAdVideo = "ard_ad_video";
    public final static String umAdFeed = "ard_ad_feed";
    public final static String umAdOwn = "ard_ad_own";
    public final static String umAdBanner = "ard_ad_banner";


    public static final String defaultConfigJson = "";

}
