package com.evlalio.until.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evlalio.callback.ILocationInterface;
import com.evlalio.until.SharedUtils;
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
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }
}
