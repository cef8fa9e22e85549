/*
 * Wraps MMKV's default store as a static key-value helper and names keys that other code shares,
 * such as the access token, the OAID and the channel id. init must run once before any read or
 * write, because every other method fetches MMKV.defaultMMKV(). Reads take an optional default
 * through varargs, and putData picks an encoder from the value's runtime class.
 */
package com.torvoro.baselibrary.utils;

import android.content.Context;
import android.os.Build;

import com.getkeepsafe.relinker.ReLinker;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

public class PrefUtil {

    public static final String ACCESSTOKEN = "access_token";
    public static final String OAID = "OAid";
    public static final String BEFORE_UPDATE_MARKET = "beforeUpdateMarket";

    public static final String TODAY_DATE = "TODAY_DATE";
    public static final String WECHAT_NAME = "WECHAT_NAME";
    public static final String WECHAT_IMAGE = "WECHAT_IMAGE";

    public static final String ACK = "ack";
    public static final String SYNC = "sync";
    public static final String USERID = "USERID";

    //穿山甲 不喜欢的按钮
    public static final String TT_CLICK_DISLIKE = "TT_CLICK_DISLIKE";

    private PrefUtil() {
    }

    /**
     * 初始化 mmkv，Android 4.4 上通过 ReLinker 加载 so 库
     */
    public static synchronized void init(final Context context) {
        // On Android 4.4 the native library is loaded through ReLinker and the store lives in the
        // app's files/mmkv folder; other versions use MMKV's own setup.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            String mmkvPath = context.getFilesDir().getAbsolutePath() + "/mmkv";
            MMKV.initialize(mmkvPath, new MMKV.LibLoader() {
                @Override
                public void loadLibrary(String libName) {
                    ReLinker.loadLibrary(context, libName);
                }
            });
        } else {
            MMKV.initialize(context);
        }
    }

    public static String get(String key, String... def) {
        MMKV mmkv = MMKV.defaultMMKV();
        // Only the first default counts; with none given, a missing key returns an empty string.
        return mmkv.decodeString(key, def.length > 0 ? def[0] : "");
    }

    public static int getInt(String key, int... def) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.decodeInt(key, def.length > 0 ? def[0] : 0);
    }

    public static boolean getBoolean(String key) {
        MMKV mmkv = MMKV.defaultMMKV();
        // There is no default parameter, so a missing key gives MMKV's own default.
        return mmkv.decodeBool(key);
    }

    public static long getLong(String key, long... def) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.decodeLong(key, def.length > 0 ? def[0] : 0);
    }

    public static void forget(String key) {
        // A null key is ignored rather than passed to MMKV.
        if (null != key) {
            MMKV mmkv = MMKV.defaultMMKV();
            mmkv.removeValueForKey(key);
        }
    }

    public static boolean putData(String key, Object data) {
        MMKV mmkv = MMKV.defaultMMKV();
        // data must not be null: getClass() runs before the try, so null throws instead of
        // returning false.
        String type = data.getClass().getSimpleName();
        boolean res = true;
        try {
            switch (type) {
                case "String":
                    mmkv.encode(key, (String) data);
                    break;
                case "Integer":
                    mmkv.encode(key, (Integer) data);
                    break;
                case "Boolean":
                    mmkv.encode(key, (boolean) data);
                    break;
                case "Float":
                    mmkv.encode(key, (Float) data);
                    break;
                case "Long":
                    mmkv.encode(key, (Long) data);
                    break;
                // Any other type, such as Double or a bean, is stored as a JSON string and must be
                // read back with get() and parsed; for example, a Double 1.5 is saved as the text
                // 1.5.
                default:
                    Gson gson = new Gson();
                    String json = gson.toJson(data);
                    mmkv.encode(key, json);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }
}
