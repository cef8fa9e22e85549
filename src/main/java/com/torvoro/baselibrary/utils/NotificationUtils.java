/*
 * Builds and posts one ongoing notification with a custom layout through a single shared instance.
 * Callers chain getInstance().build(...) to fill the RemoteViews and set up a
 * NotificationCompat.Builder, then call show(id) to post it. On Android 8.0 and later, build first
 * creates a silent channel whose id comes from the BEFORE_UPDATE_MARKET preference. The builder is
 * kept between calls, so show posts whatever build last prepared.
 */
package com.torvoro.baselibrary.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.annotation.IdRes;
import androidx.core.app.NotificationCompat;

import com.torvoro.baselibrary.R;
import com.torvoro.baselibrary.base.BaseApplication;

/**
 * 通知显示管理类
 */
public class NotificationUtils {
    /**
     * Null until build() runs; show() does nothing before then.
     */
    private NotificationCompat.Builder builder;
    private Context context;
    private Notification notification;
    private static NotificationUtils instance;

    private String channelId;

    /**
     * Set in getInstance together with the first instance; the private constructor leaves it
     * untouched.
     */
    private static NotificationManager notificationManager;

    public static NotificationUtils getInstance() {
        synchronized (NotificationUtils.class) {
            if (instance == null) {
                instance = new NotificationUtils();
                notificationManager = (NotificationManager) BaseApplication.instance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            }
        }
        return instance;
    }

    /**
     * channelId is read here first; build() reads the preference again, creates that channel and
     * posts to it.
     */
    private NotificationUtils() {
        channelId = PrefUtil.get(PrefUtil.BEFORE_UPDATE_MARKET,"");
        context = BaseApplication.instance();
    }

    /**
     * left serves as both the layout's icon and the small icon; content is parsed as HTML, while
     * title and right are plain text. The same RemoteViews fill the default, collapsed and
     * expanded content.
     */
    public NotificationUtils build(String title, String content, @IdRes int left, String right, PendingIntent pendingIntent) {
        // 自定义大布局视图
        RemoteViews bigViews = new RemoteViews(BaseApplication.instance().getPackageName(), R.layout.base_notification_layout);
        bigViews.setTextViewText(R.id.notifi_title, title);
        bigViews.setTextViewText(R.id.notifi_content, Html.fromHtml(content));
        bigViews.setImageViewResource(R.id.notifi_icon, left);
        bigViews.setTextViewText(R.id.notifi_icon_right, right);

        // 适配8.0
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // No default is passed, so PrefUtil falls back to an empty string when the key is
            // unset.
            channelId = PrefUtil.get(PrefUtil.BEFORE_UPDATE_MARKET);
            initChannel(channelId);
            builder = new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(left).setContent(bigViews)
                    .setContentIntent(pendingIntent);

            //显示时是 builder.setContent 设置的自定义通知,拉下状态栏时是 builder.setCustomBigContentView 设置的自定义通知
            builder.setCustomBigContentView(bigViews);
            builder.setCustomContentView(bigViews);
        } else {
            // Below 8.0 no channel is needed, so the builder takes only the context.
            builder = new NotificationCompat.Builder(context)
                    .setAutoCancel(false) // 点击通知后不自动取消
                    .setOngoing(true) // 常驻 无法删除
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(left).setContent(bigViews) // 设置下拉显示通知内容的视图
                    .setContentIntent(pendingIntent);
            //显示时是 builder.setContent 设置的自定义通知  拉下状态栏时是 builder.setCustomBigContentView 设置的自定义通知
            builder.setCustomBigContentView(bigViews);
            builder.setCustomContentView(bigViews);
        }
        return this;
    }

    /**
     * Creates a channel with default importance but no lights, vibration or sound, and uses the id
     * as its description; in this code it is reached only from build's 8.0-and-later branch, which
     * the NewApi suppression relies on.
     */
    @SuppressLint("NewApi")
    public void initChannel(String id) {
        LogUtil.langGe("渠道id  : " + id);
        String name = "消息通知";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(id, name, importance);

        channel.enableLights(false);//关闭指示灯
        channel.enableVibration(false);//关闭振动
        channel.setSound(null, null);//通知静音
        channel.setDescription(id);

        notificationManager.createNotificationChannel(channel);
    }

    public void show(int id) {
        if (builder == null)
            return;
        notification = builder.build();
        // The ongoing, no-clear and foreground-service flags keep the notification from being
        // swiped away; posting again with the same id replaces it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        notificationManager.notify(id, notification);
    }
}
