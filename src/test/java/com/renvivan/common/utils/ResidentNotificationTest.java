/*
 * Tests ContantsUtil.showNotifiContent, which posts the app's ongoing notification under id 1. The
 * first test inflates the notification's RemoteViews to read its texts. It checks the default and
 * the given content, that a tap opens WelcomeActivity, and that a second post replaces the first.
 * The second test resets NotificationUtils' static instance by reflection, so it starts and ends
 * with a new singleton. It then checks that a market saved after the first post becomes the
 * channel of the next.
 */
package com.renvivan.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivan.common.activity.WebViewActivity;
import com.renvivan.common.activity.WelcomeActivity;
import com.renvivan.xfty.R;

import com.renvivan.test.TestHost;
import com.torvoro.baselibrary.utils.NotificationUtils;
import com.torvoro.baselibrary.utils.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResidentNotificationTest {

    @Test
    public void residentNotificationShowsDefaultOrGivenTextAndOpensWelcome() {
        // The activity is only the Context for posting and for resolving strings.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        TestHost.grantPermissions();
        Context app = activity.getApplicationContext();
        ShadowNotificationManager manager = shadowOf(activity.getSystemService(NotificationManager.class));

        ContantsUtil.showNotifiContent("", activity);
        Notification notification = manager.getNotification(1);
        assertNotNull(notification);
        // Ongoing and no-clear must both be set, so the user cannot swipe the notification away or
        // clear it.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        // A notification's channel id must name a channel that exists, so the call must have
        // created it.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        // apply inflates the RemoteViews into real views whose text can be read. The FrameLayout
        // only serves as the parent.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(activity.getString(com.qq.e.R.string.app_name), text(view, R.id.notifi_title));
        assertEquals(activity.getString(R.string.notifi_content), text(view, R.id.notifi_content));
        assertEquals(activity.getString(R.string.notifi_btn_content), text(view, R.id.notifi_icon_right));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());

        // The markup is parsed, not shown: "<b>明日再来</b>领取" must display as "明日再来领取".
        ContantsUtil.showNotifiContent("<b>明日再来</b>领取", activity);
        // Posting again under id 1 replaces the notification rather than adding a second one.
        assertEquals(1, manager.size());
        view = manager.getNotification(1).contentView.apply(app, new FrameLayout(app));
        assertEquals("明日再来领取", text(view, R.id.notifi_content));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void marketSavedAfterTheFirstNotificationIsTheChannelOfTheNext() throws Exception {
        Field instance = TestHost.field(NotificationUtils.class, "instance");
        instance.set(null, null); // the singleton lives per process: start and end as a new one
        // Keeps the current market so the finally block can restore it for later tests.
        String market = PrefUtil.get(PrefUtil.BEFORE_UPDATE_MARKET);
        try {
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
            TestHost.grantPermissions();
            NotificationManager manager = activity.getSystemService(NotificationManager.class);
            PrefUtil.forget(PrefUtil.BEFORE_UPDATE_MARKET); // a first start: no market saved yet
            ContantsUtil.showNotifiContent("", activity);
            PrefUtil.putData(PrefUtil.BEFORE_UPDATE_MARKET, "default"); // as the welcome flow's first run saves it
            ContantsUtil.showNotifiContent("", activity);
            Notification notification = shadowOf(manager).getNotification(1);
            // The channel is "default" even though the first post ran with no market saved, so the
            // second post reads the saved market again.
            assertEquals("default", notification.getChannelId());
            assertNotNull(manager.getNotificationChannel("default"));
        } finally {
            instance.set(null, null);
            PrefUtil.putData(PrefUtil.BEFORE_UPDATE_MARKET, market);
        }
    }
}
