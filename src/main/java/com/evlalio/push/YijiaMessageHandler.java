/*
 * Turns push messages posted to this Handler into a notification or a screen launch: msg.obj
 * carries a JSON string that Gson parses into PushNoticeBean, and msg.what picks the handling.
 * Nothing happens unless SharedUtils reports a logged-in user. what 0 posts a notification through
 * show_notify, what 1 only logs, and what 2 starts the target activity at once. Both paths get
 * their Intent from getIntent, which maps ACTIONID to MyPushHandleActivity with a "type" extra. An
 * unknown ACTIONID yields null, so no notification is posted and no activity is started.
 */
package com.evlalio.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.activity.MyPushHandleActivity;
import com.evlalio.bean.PushNoticeBean;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.log.YLog;
import com.google.gson.Gson;

public class YijiaMessageHandler extends Handler {

    public static final String PUSH_CHANNEL_ID = "quarelor.system.dlgk.com.arcgis_app.push";
    public static final String PUSH_CHANNEL_NAME = "新消息通知";
    public static final int notifyId = 2001;

    /**
     * Used for the login check, the notification service, building intents and starting the
     * activity, so it must outlive any queued messages.
     */
    private Context context = null;

    public YijiaMessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // A non-String obj throws ClassCastException here, which the catch below swallows, so the
        // message is dropped.
        String str = (String) msg.obj;
        int type = msg.what;
        YLog.writeLog("******统一入口收到 ******| type: " + type + " | " + str);
        try {
            if (SharedUtils.getIsLogin(context)) {
                Gson gson = new Gson();
                // Gson returns null for null or empty input, which the null check below filters
                // out.
                PushNoticeBean obj = gson.fromJson(str, PushNoticeBean.class);
                if (obj != null) {
                    if (type == 0) {
                        show_notify(obj.getS_TITLE(),obj.getS_DESCRIPTION(),obj.getACTIONID(),obj.getFID());

                        YLog.writeLog("******应用在前台，收到消息 ******");
                    } else if (type == 1) {
                        YLog.writeLog("******应用在后台，收到消息 ******");
                    } else if (type == 2) {
                        YLog.writeLog("******通知栏消息，点击，收到消息 ******");
                        Intent toIntent = getIntent(obj.getACTIONID(),obj.getFID());
                        if (toIntent != null) {
                            // Needed because the context may not be an Activity, and Android
                            // refuses to start an activity from a non-Activity context without a
                            // new task.
                            toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(toIntent);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Bad JSON or a bad cast ends up here; the message is printed and discarded without
            // retry.
            e.printStackTrace();
        }
    }

    private void show_notify(String title,String description,String ACTIONID,int FID){
        final Intent toIntent = getIntent(ACTIONID,FID);
        if (toIntent != null) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only on the first call on API 26+; later calls find it and
            // leave its settings untouched.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && manager.getNotificationChannel(PUSH_CHANNEL_ID) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(true);
                notificationChannel.enableVibration(true);
                manager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,PUSH_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(description)
                            .setSummaryText(description)
                            .setBigContentTitle(title));
            PendingIntent contentIntent;
            if (android.os.Build.VERSION.SDK_INT >= 31) {
                // With request code 0 and FLAG_UPDATE_CURRENT every notification shares one
                // PendingIntent whose extras are overwritten, e.g. a second push with FID 7 makes
                // an older notification's tap also open FID 7.
                contentIntent =PendingIntent.getActivity(context, 0, toIntent,PendingIntent.FLAG_MUTABLE |PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(context,0,toIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(contentIntent);
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());

            // The action button reuses the same PendingIntent as tapping the notification body.
            builder.addAction(0, context.getString(R.string.start), contentIntent);

            // The fixed id means each new push replaces the shown notification instead of
            // stacking.
            manager.notify(notifyId, builder.build());
        }
    }

    private Intent getIntent(String ACTIONID, int FID) {
        Intent i = null;
        // TextUtils.equals tolerates null, so a missing ACTIONID falls through every branch and
        // returns null.
        if (TextUtils.equals(ACTIONID,"1001")) {
            i = new Intent(context, MyPushHandleActivity.class);
            i.putExtra("type", 0);
            i.putExtra("FID", FID);
        }
        else if (TextUtils.equals(ACTIONID,"2001")) {
            i = new Intent(context, MyPushHandleActivity.class);
            i.putExtra("type", 1);
            i.putExtra("FID", FID);
        }
        else if (TextUtils.equals(ACTIONID,"3001")) {
            i = new Intent(context, MyPushHandleActivity.class);
            // This branch sets no FID extra, unlike the other two.
            i.putExtra("type", 2);
        }
        return i;
    }
}
