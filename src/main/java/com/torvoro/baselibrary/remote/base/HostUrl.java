/*
 * Picks the server host from the build type in BuildConfig: only the "release" build type gets the
 * release host, and every other type falls to the test host.
 */
package com.torvoro.baselibrary.remote.base;

import com.torvoro.baselibrary.BuildConfig;

public class HostUrl {
    private static final String DEBUG_SIGN = "debug_sign";
    private static final String RELEASE = "release";
    private static final String DANJI = "danji";
    private static final String DEBUG = "debug";
    private static final String API_DEBUG_SIGN = "http://test.sample-host.example";
    public static final String API_RELEASE = "https://api.sample-host.example";

    public static String api() {
        switch (BuildConfig.BUILD_TYPE) {
            case RELEASE:
                return API_RELEASE;
            default:
                return API_DEBUG_SIGN;
        }
    }

    /**
     * Makes the same choice as api(), but returns the bare host name with no scheme.
     */
    public static String apiToCocos() {
        switch (BuildConfig.BUILD_TYPE) {
            case RELEASE:
                return "api.sample-host.example";
            default:
                return "test.sample-host.example";
        }
    }

}
