/*
 * Posts the ongoing patrol notification, which uses a custom layout showing distance and total
 * time and opens SplashActivity when tapped. On Android O and later, showCustom creates the silent
 * patrol channel on first use. It then fills the RemoteViews and posts them under a fixed id, so
 * each call replaces the previous notification rather than adding another. startActivity supplies
 * the PendingIntent for the tap.
 */
package com.evlalio.until;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.activity.SplashActivity;

public class Reminder {
    //app升级通知标识id
    public static String channelId = "quarelor.system.dlgk.com.arcgis_app.appUpdate";
    public static String channelId_Patrol = "quarelor.system.dlgk.com.arcgis_app.patrol";
    public static String channelName = "APP下载";

    /**
     * Used for resources, the system notification service and the launch intent on every
     * showCustom call.
     */
    private Context context;

    public Reminder(Context context) {
        this.context = context;
    }

    public static final int LOCATION_SERVICE_NOTIFICATION_ID = 100;
    public static final String LOCATION_SERVICE_CHANNEL_ID = "LocationServiceChannel";
    public static final String LOCATION_SERVICE_CHANNEL_NAME = "Location Service";
    public static final String LOCATION_SERVICE_ACTION_STOP = "Location.Service.ACTION_STOP";

    //嵌套自定义布局通知栏
    public void showCustom(String distance, String totalTime) {
        //取自定义布局
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.patrol_notification);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The string resource is formatted with distance and totalTime as its two arguments, in
        // that order.
        String text = context.getString(R.string.notification_content,distance,totalTime);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId_Patrol);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // 首先需要判断版本是否兼容
            if (manager.getNotificationChannel(channelId_Patrol) == null) {
                // Create the channel
                NotificationChannel channel = new NotificationChannel(channelId_Patrol, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0});
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
            }
        }
        rv.setOnClickPendingIntent(R.id.fl_window_layout, startActivity());  // 开启activity的intent事件
        rv.setTextViewText(com.weldalia.common.R.id.percent, text);   // 通知在栏中的文字

        //实现静音
        builder.setDefaults(Notification.FLAG_ONLY_ALERT_ONCE).setVibrate(new long[]{0}).setSound(null);

        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContent(rv);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        // Id 2 is fixed, so repeated updates replace the same entry. Together with ongoing and
        // only-alert-once, the notification stays pinned and refreshes without sound.
        manager.notify(2, builder.build());
    }

    public void hideNotification() {
    }

    /**
     * 开启app的事件
     */
    private PendingIntent startActivity() {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Android S requires every PendingIntent to declare its mutability, so FLAG_MUTABLE is
        // passed there. Request code 0 with the same intent makes each call resolve to the same
        // PendingIntent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        }
    }

}
