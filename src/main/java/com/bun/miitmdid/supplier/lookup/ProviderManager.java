/*
 * Holds process-wide static state: a singleton instance, an application context, a ServiceInfo,
 * three service connections, a lock object, a worker thread with its handler, and four cached
 * strings. Every method except the constructor is native, so all reads and writes of this state
 * happen outside Java.
 */
package com.bun.miitmdid.supplier.lookup;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.HandlerThread;

@SuppressWarnings("all")
public class ProviderManager
{
    private static boolean initialized = false;
    private static Context appContext;
    private static ProviderManager instance = null;
    private static ServiceInfo serviceInfo = null;
    private static ServiceConnection primaryConnection = null;
    private static ServiceConnection backupConnection = null;
    private static ServiceConnection fallbackConnection = null;
    /**
     * One shared monitor object, created at class load and never reassigned here.
     */
    private static Object lock = new Object();
    private static HandlerThread workerThread = null;
    private static Handler workerHandler = null;
    private static String cachedValue = null;
    private static String cachedValueAlt = null;
    private static String cachedValueThird = null;
    private static String cachedValueFourth = null;
    /**
     * Renaming any native method or changing its parameter types changes the JNI symbol the
     * runtime links against. This matters most for overloaded names such as a and b, whose symbols
     * include the argument signature.
     */
    public native String a(String key);
    private static native void f();
    public static native ProviderManager a(Context context);
    private static native void a(Context context, int type, String value);
    public static native void c();
    public static native String a(String packageName, String key);
    public native String b();
    public native String b(String key);
    /**
     * Private, so other classes cannot construct an instance. The static a(Context) is the shown
     * path that returns one.
     */
    private ProviderManager() {}
    private native void b(int type, String value);
    public native boolean a();
    public native void a(int type, String value);
    static native String access$5600(String value);
    static native ServiceInfo access$5800();
    static native Object access$6600();
}
