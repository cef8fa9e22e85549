/*
 * Checks how WebUrlUtil builds a page URL: with starts from a base, put and putDefault add query
 * pairs, and toUrl joins them. One test covers the default device, app and token pairs; the other
 * covers which pairs put drops.
 */
package com.torvoro.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.torvoro.baselibrary.base.appdatas.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebUrlUtilTest {

    @Test
    public void pageUrlGetsDeviceAppAndStoredToken() {
        // AppInfo.accessToken is static and outlives the test, so it is saved here and put back in
        // the finally block.
        String token = AppInfo.accessToken;
        try {
            // With no in-memory token, putDefault takes the one stored in PrefUtil, and the last
            // assertion shows it is copied back into AppInfo.accessToken.
            AppInfo.accessToken = null;
            PrefUtil.putData(PrefUtil.ACCESSTOKEN, "web-token");
            String url = WebUrlUtil.with("http://test.sample-host.example/page.html").putDefault().toUrl();
            assertTrue(url, url.startsWith("http://test.sample-host.example/page.html?deviceId="));
            assertTrue(url, url.contains("&appId=" + AppInfo.appId() + "&pkgId=" + AppInfo.pkgId()
                    + "&brand=" + Build.MANUFACTURER + "&gbs=" + AppInfo.location));
            assertTrue(url, url.contains("&os=android&channel=" + AppInfo.market));
            assertTrue(url, url.contains("&apiType=0&url="));
            assertTrue(url, url.endsWith("&token=web-token"));
            assertEquals("web-token", AppInfo.accessToken);
        } finally {
            AppInfo.accessToken = token;
        }
    }

    @Test
    public void putSkipsNullValuesAndPairsAlreadyInTheUrl() {
        String url = WebUrlUtil.with("page.html?os=android").put("x", (String) null).put("os", "android")
                .put("level", 3).toUrl();
        // Traced: the base already has a '?' and os=android, the null x is dropped, the repeated
        // os pair is skipped, and only the int level is appended as &level=3.
        assertEquals("page.html?os=android&level=3", url);
        assertFalse(url.contains("x="));
    }
}
