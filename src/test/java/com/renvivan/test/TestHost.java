package com.renvivan.test;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.remote.base.RequestHeaders;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.TToast;

import io.reactivex.Observable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests and the launcher: the server stand-in, the permission grant, the main looper.
 */
public final class TestHost {

    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static Process server;

    private TestHost() {
    }

    /** Starts stubs/server/AppServer.java on port 80 unless something listens there already. */
    public static synchronized void startServer() throws Exception {
        if (listening()) return;
        File java = new File(System.getProperty("java.home"), "bin/java");
        new File("target").mkdirs();
        server = new ProcessBuilder(java.getPath(), "stubs/server/AppServer.java")
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        long end = System.currentTimeMillis() + 60_000;
        while (!listening()) {
            if (!server.isAlive() || System.currentTimeMillis() > end)
                throw new IllegalStateException("server stand-in did not start, see target/server.log");
            Thread.sleep(200);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Grants the runtime permissions, and gives the device the ANDROID_ID a real one has (Robolectric's has none).
     * The app info and the request headers that an earlier test in this JVM filled from the device are filled again,
     * as on a fresh start.
     */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f0c1d2e3a4b6978");
        BaseApplication.initAppInfo();
        RequestHeaders.headersLang().remove("androidId");
        RequestHeaders.headersLang().remove("appVersion");
    }

    /** Prefs, the token in AppInfo and the toast outlive a test in this JVM: starts the user as on a fresh install. */
    public static void freshInstall() {
        for (String key : new String[]{PrefUtil.ACCESSTOKEN, PrefUtil.WECHAT_NAME, PrefUtil.WECHAT_IMAGE, PrefUtil.USERID,
                PrefUtil.ACK, PrefUtil.SYNC})
            PrefUtil.forget(key);
        AppInfo.accessToken = null;
        TToast.reset();
    }

    /** Runs the main looper (and so its delayed tasks) until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Subscribes to a server request and runs the main looper until it answers; gives the answer. */
    public static <T> T answer(Observable<T> request) {
        List<T> got = new ArrayList<>(1);
        request.subscribe(got::add, e -> { });
        if (!idleUntil(() -> !got.isEmpty(), 20_000)) throw new AssertionError("the server gave no answer");
        return got.get(0);
    }

    /** Runs the main looper for the given time, letting background requests complete. */
    public static void idleFor(long ms) {
        idleUntil(() -> false, ms);
    }

    /** Starts the activity the app asked for last from this one, as the system would. */
    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName()))) {
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) return null;
        return Robolectric.buildActivity(type, next).setup();
    }

    /** A private field of the app's code, opened for a test to read or reset. */
    public static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
