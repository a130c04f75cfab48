/*
 * Downloads an APK named by the fileName, url and md5 extras of the start intent into
 * Contants.getRootDir(). It reports start, progress and failure in one notification slot. Control
 * runs onStartCommand → init → download, and after that through HttpHelper's listener callbacks.
 * On completion downComplete compares the file's MD5 with the md5 extra. On a match it stores the
 * path through SharedUtils and sends a local broadcast; on a mismatch it deletes the file. The
 * failure notification carries an action that restarts this service with the same extras. The
 * service stops itself after completion handling.
 */
package com.evlalio.until.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.until.Contants;
import com.evlalio.until.MD5Utils;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.ToastUtils;
import com.evlalio.until.Utils;
import com.evlalio.until.http.HttpHelper;
import com.evlalio.until.log.YLog;
import com.evlalio.until.update.listener.DownloadProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DownLoadService  extends Service {

    private static final String TAG = "DownLoadService";
    /**
     * One id for every notification, so each new notification replaces the previous one.
     */
    private int notifyId = 1011;
    private String channelId = "quarelor.system.dlgk.com.arcgis_app.progress";
    private String channelName = "APP下载";
    private String apkUrl, apkName, md5;
    private boolean downloading;
    private NotificationManager notificationManager;
    private Context mContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts a sticky service, starts no download.
        if (intent == null) {
            return START_STICKY;
        }

        init(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    //init
    private void init(Intent intent) {
        apkName = intent.getStringExtra("fileName");
        apkUrl = intent.getStringExtra("url");
        md5 = intent.getStringExtra("md5");
        YLog.writeLog("onHandleIntent，apkUrl " + apkUrl + "| md5 :" + md5 + "|  apkFileName " + apkName);
        Log.i(TAG, "init: onHandleIntent，apkUrl " + apkUrl + "| md5 :" + md5 + "|  apkFileName " + apkName);
        download();
    }

    private synchronized void download() {
        Log.i(TAG, "downloading:" + downloading);
        File appDir = new File(Contants.getRootDir());
        final File outputFile = new File(appDir, apkName);
        // Names that resolve outside the root directory, such as "../x.apk", stop the service
        // before any file is touched.
        if (!isInsideDir(appDir, outputFile)) {
            YLog.writeLog("下载文件名无效: " + apkName);
            stopSelf();
            return;
        }
        // Any earlier file with this name is removed before the new download starts.
        if (outputFile.exists()) {
            outputFile.delete();
        }

        HttpHelper.getInstance().download(apkUrl, outputFile, new DownloadProgressListener() {
            @Override
            public void start() {
                showStartNotification(mContext);
            }

            @Override
            public void downloading(long progress, long total, boolean done) {
                // A total of -1 (unknown length) shows no progress and does not complete from
                // here. In that case completion arrives only through done().
                if (total != -1) {
                    if (done) {
                        downComplete(outputFile);
                    } else {
                        // Percentage in long arithmetic before the cast, e.g. progress 512000 of
                        // total 2048000 gives 25.
                        YLog.writeLog("下载: " + (int) (100 * progress / total));
                        sendNotification(mContext, progress, total);
                    }
                }
            }

            @Override
            public void done(File file) {
                downComplete(file);
            }

            @Override
            public void error(String errInfo) {
                Log.i("xxxxx", "error: " + errInfo);
                showErrorNotification(mContext);
            }

            @Override
            public void cancel() {
            }
        });
        downloading = true;
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator keeps
     * "/a/dir2/x" from passing as inside "/a/dir". An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void downComplete(File outputFile) {
        try {
            if (outputFile != null && outputFile.exists()) {
                String md5ByFile = MD5Utils.getMd5ByFile(outputFile);
                YLog.writeLog("下载完成： 服务器：" + md5 + " 本地:" + md5ByFile);
                // String.equals is case-sensitive, so the md5 extra must match getMd5ByFile's
                // letter case. A missing extra never matches, so the file is deleted.
                if (md5ByFile.equals(md5)) {
                    showDoneNotification(mContext, outputFile);
                } else {
                    outputFile.delete();
                    cancelNotification(mContext);
                    ToastUtils.showShort(mContext,"下载包异常，请重新下载");
                }

            }else {
                cancelNotification(mContext);
                ToastUtils.showShort(mContext,"下载包异常，请重新下载");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally {
            // Runs after every branch, including FileNotFoundException, so the service ends once
            // completion is handled.
            stopSelf();
        }
    }

    //更新下载进度通知
    private void sendNotification(Context context, long progress, long total) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = builderNotification(context, R.drawable.ic_launcher, "文件下载", "文件下载中...", channelId);
        // setProgress below uses a maximum of 100, so t is a whole percent.
        int t = (int) (100 * progress / total);

        // On Android O and later a notification needs its channel to exist first. Creating a
        // channel with an existing id does not make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            afterO(notificationManager, channelId, channelName);
        }
        builder.setProgress(100, t, false);
        builder.setContentText(Utils.getDataSize(progress) + "/" + Utils.getDataSize(total));
        notificationManager.notify(notifyId, builder.build());
    }

    private void showStartNotification(Context context) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            afterO(notificationManager, channelId, channelName);
        }
        NotificationCompat.Builder builder = builderNotification(context, R.drawable.ic_launcher, "文件下载", "文件下载开始", channelId);
        notificationManager.notify(notifyId, builder.build());
    }

    //下载失败
    public void showErrorNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            afterO(notificationManager, channelId, channelName);
        }
        // The action restarts this service with an intent that carries the same download extras.
        Intent closeIntent = new Intent(context, DownLoadService.class);
        closeIntent.setAction("点击重新下载");
        closeIntent.putExtra("fileName", apkName);
        closeIntent.putExtra("url", apkUrl);
        closeIntent.putExtra("md5", md5);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with the current download's.
        PendingIntent closeP = PendingIntent.getService(context, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = builderNotification(context, R.drawable.ic_launcher, "下载出错", "点击重新下载", channelId);
        // Overrides the builder's ongoing flag so the error notification can be swiped away.
        builder.setAutoCancel(true).setOngoing(false).setDefaults(Notification.DEFAULT_SOUND);
        builder.addAction(0, "点击重新下载", closeP);

        notificationManager.notify(notifyId, builder.build());
    }

    //取消通知并发送下载完成广播
    private void showDoneNotification(Context context, File file) {
        // Uses the field set by showStartNotification or sendNotification, so one of them must
        // have run earlier.
        notificationManager.cancel(notifyId);
        sendDownloadCompletedIntent(file.getAbsolutePath());

    }

    private void sendDownloadCompletedIntent(String apkPath) {
        if (mContext != null) {
            Intent intent = new Intent("quarelor.system.dlgk.com.arcgis_app.down_completed");
            intent.putExtra("apkPath", apkPath);
            // The path is stored before the broadcast. LocalBroadcastManager delivers only within
            // this app's process.
            SharedUtils.put_APK_PATH_INSTALL(mContext, apkPath);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    //适配O
    private static void afterO(NotificationManager manager, String chanId, String chanName) {

        // IMPORTANCE_LOW together with the null sound below keeps progress updates silent.
        NotificationChannel channel = new NotificationChannel(chanId, chanName,
                NotificationManager.IMPORTANCE_LOW);

        //设置通知出现时的闪关（如果 android 设备支持的话）
        channel.enableLights(true);
        //显示角标
        channel.setShowBadge(true);
        //不设置提示音
        channel.setSound(null, null);
        channel.enableVibration(true);

        NotificationManager notificationManager = manager;
        notificationManager.createNotificationChannel(channel);

    }

    //创以builder
    private NotificationCompat.Builder builderNotification(Context context, int iconId, String title, String msg, String chanId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, chanId)
                //设置小图标
                .setSmallIcon(iconId)
                //设置通知标题
                .setContentTitle(title)
                //设置通知时间
                .setWhen(System.currentTimeMillis())
                //设置通知内容
                .setContentText(msg)
                .setAutoCancel(true)
                .setOngoing(true);
        return builder;
    }

    //取消下载通知
    public void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started with startService; binding is not supported.
        return null;
    }
}
