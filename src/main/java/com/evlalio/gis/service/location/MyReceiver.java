/*
 * Reacts to screen and keyguard broadcasts while a patrol is active. Screen-off starts the lock
 * screen activity, and unlocking a secure keyguard is passed on inside the app as a local
 * broadcast. Screen-on and system-dialog broadcasts are only logged. Both actions that change
 * state first check the patrol flag from shared preferences, so outside a patrol the receiver only
 * writes logs.
 */
package com.evlalio.gis.service.location;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evlalio.activity.LockScreenActivity;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.log.YLog;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception inside ends handling silently, including the one thrown when a null action
        // reaches equals.
        try {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                YLog.writeLog("service 用户熄灭屏幕");
                //屏幕锁屏页面
                try {
                    if (SharedUtils.getIsPatrolling(context)) {
                        Intent intent1 = new Intent(context, LockScreenActivity.class);
                        // NEW_TASK is required because the receiver's Context is not an Activity;
                        // EXCLUDE_FROM_RECENTS keeps the lock page out of the recent-apps list.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(intent1);
                        YLog.writeLog("service 启动锁屏页面");
                    }
                } catch (Exception e) {
                    Log.e("MyReceiver", "start LockScreenActivity failed", e);
                }
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                YLog.writeLog("service 用户锁屏密码");
                if (SharedUtils.getIsPatrolling(context)) {
                    try {
                        // isKeyguardSecure exists from API 16, so older devices send nothing here.
                        if (Build.VERSION.SDK_INT >= 16) {
                            KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                            if (mKeyguardManager.isKeyguardSecure()) {
                                YLog.writeLog("service KeyguardSecure");
                                //发广播
                                Intent intent1 = new Intent("quarelor.system.dlgk.com.arcgis_app.USER_PRESENT");
                                // Sent through LocalBroadcastManager, so only receivers registered
                                // in this app's process for the same action get it.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                YLog.writeLog("service 用户点亮屏幕");
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The reason extra tells which key closed the dialogs; when it is absent the value
                // is null.
                String reason = intent.getStringExtra("reason");
                YLog.writeLog("service 用户按下home键监听 " + reason);
                Log.i("Home", reason);
                //当按下Home键
                if ("homekey".equals(reason)) {
                } else if ("recentapps".equals(reason)) {
                    //当按下Recent Button键
                } else if ("lock".equals(reason)) {
                    //当按下锁屏键
                } else if ("assist".equals(reason)) {
                    //当按下Assist Button键
                }
            }
        } catch (Exception e) {

        }
    }
}
