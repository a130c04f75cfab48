package com.evlalio.until.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evlalio.callback.ILocationInterface;
import com.evlalio.push.PushMessageReceiver;
import com.evlalio.until.BroadcastConstant;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.update.InstallApkHelper;
import com.tencent.mmkv.MMKV;

/**
 * The application: holds the app context and a main-thread handler for the static helpers, and
 * opens the MMKV stores before SharedUtils first loads.
 */
public class AppContext extends Application {
    private static Context context;
    private static Handler handler;

    /** The location source of the running location service; Utils.stopLocationService ends it. */
    public ILocationInterface locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        MMKV.initialize(this);
        SharedUtils.importFromSharedPreferences(this);
        // A downloaded update the app may not install yet goes to the system installer, which asks.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                InstallApkHelper.installApk(AppContext.this, intent.getStringExtra("apkPath"));
            }
        }, new IntentFilter(BroadcastConstant.BROADCAST_SERVICE_DOWNLOAD_COMPLETE));
        // The push service's messages (sent within the app) go to the push handler.
        IntentFilter push = new IntentFilter(BroadcastConstant.SERVICE_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new PushMessageReceiver(), push, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new PushMessageReceiver(), push);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }
}
