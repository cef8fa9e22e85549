/*
 * Reports the device's network state in two ways. with(context) takes a snapshot of the active
 * NetworkInfo, and the instance checks for available, connected, mobile and Wi-Fi all read that
 * snapshot, so their answers never change afterwards. getNetworkClass ignores the snapshot,
 * queries the application's ConnectivityManager again and maps the connection to one of the string
 * constants.
 */
package com.torvoro.baselibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torvoro.baselibrary.base.BaseApplication;

public class NetworkUtil {

    /**
     * The empty string is returned whenever the connection can't be classified.
     */
    public static final String UNKNOWN = "";
    public static final String WIFI = "wifi";
    public static final String _2G = "2g";
    public static final String _3G = "3g";
    public static final String _4G = "4g";
    private NetworkInfo info;

    public static NetworkUtil with(@NonNull Context context) {
        NetworkUtil network = new NetworkUtil();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; the checks below treat null as not connected and
        // unavailable.
        network.info = connectivityManager.getActiveNetworkInfo();
        return network;
    }

    public NetworkInfo info() {
        return info;
    }

    public boolean isUnavailable() {
        return info == null || !info.isAvailable();
    }

    public boolean isConnected() {
        return info != null && info.isConnected();
    }

    public boolean isMobile() {
        // isConnected() is evaluated first, so info is non-null whenever getType() is called.
        return isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isWifi() {
        return isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressLint("MissingPermission")
    public String getNetworkClass() {
        ConnectivityManager nmgr = (ConnectivityManager) BaseApplication.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (nmgr == null) {
            return UNKNOWN;
        }
        NetworkInfo nInfo = nmgr.getActiveNetworkInfo();
        if (nInfo == null) {
            return UNKNOWN;
        }
        try {
            if (nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return WIFI;
            }
            String netType = null;
            String extraInfo = nInfo.getExtraInfo();
            int subNetId = nInfo.getSubtype();
            // A non-Wi-Fi connection with no extra info is reported as unknown before the subtype
            // is looked at.
            if (TextUtils.isEmpty(extraInfo)) {
                return UNKNOWN;
            }
            // For example, NETWORK_TYPE_HSPA gives "3g" and NETWORK_TYPE_LTE gives "4g"; any
            // subtype not listed gives the empty string.
            switch (subNetId) {
                // 2G
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netType = _2G;
                    break;
                // 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    netType = _3G;
                    break;
                // 4G
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = _4G;
                    break;
                default:
                    netType = UNKNOWN;
                    break;
            }
            return netType;
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    /**
     * Private, so instances come only from with().
     */
    private NetworkUtil() {
    }

}
