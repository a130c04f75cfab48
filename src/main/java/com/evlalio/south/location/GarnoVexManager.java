/*
 * Singleton that passes GPS-provider location events on to registered listeners and opens screens
 * of a separate GNSS server app by explicit component name. Call getInstence with a non-null
 * context first, then initialize. initialize registers this object with LocationManager only when
 * the server package is found, the GPS provider is enabled and a location permission is held. Each
 * callback then hands the event to every listener in the list, under the list's lock. Every start
 * method follows one pattern: if getAppInfo finds the server package it sends an explicit intent,
 * otherwise DownLoad copies the bundled APK to internal storage and launches the installer. All
 * paths share the static context and the mbRequest flag.
 */
package com.evlalio.south.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.evlalio.until.update.InstallApkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GNSS管理类
 * 1、注意AndroidManifest添加权限访问
 * 2、使用前需要用getInstence(this)初始化一下 再 initialize()一次
 */
public class GarnoVexManager implements LocationListener {

    /**
     * 星链APK的包Package
     */
    public static final String gpsPack = "com.garnovex.southgnssserver";
    /**
     * 星链APK的GNSS信息页面类名
     */
    public static final String gpsSettingAction = "com.garnovex.setting.SettingPageGnssInfoActivity";
    /**
     * The one shared instance, created lazily by getInstence and reused by every caller, so
     * listeners and mbRequest outlive any single screen.
     */
    private static GarnoVexManager mGnssManager = null;
    /**
     * 可见卫星数
     */
    public final static String GARNOVEXSatInView = "GARNOVEXSatInView";
    /**
     * 锁定卫星数
     */
    public final static String GARNOVEXSatInLock = "GARNOVEXSatLock";
    /**
     * GPS锁定卫星数
     */
    public final static String GARNOVEXGpsInLock = "GARNOVEXGpsInLock";
    /**
     * BD锁定卫星数
     */
    public final static String GARNOVEXBdInLock = "GARNOVEXBdInLock";
    /**
     * 格洛纳斯锁定卫星数
     */
    public final static String GARNOVEXGlonassInLock = "GARNOVEXGlonassInLock";
    /**
     * 伽利略锁定卫星数
     */
    public final static String GARNOVEXGaileoInLock = "GARNOVEXGaileoInLock";
    /**
     * 定位状态
     */
    public final static String GARNOVEXSolutionState = "GARNOVEXSolutionState";
    /**
     * 差分龄期
     */
    public final static String GARNOVEXAgeOfDiff = "GARNOVEXAgeOfDiff";
    /**
     * 天线信息
     */
    public final static String GARNOVEXAntennaInfo = "GARNOVEXAntennaInfo";
    /**
     * 基准站纬度
     */
    public final static String GARNOVEXBaseLatitude = "GARNOVEXBaseLatitude";
    /**
     * 基准站经度
     */
    public final static String GARNOVEXBaseLongitude = "GARNOVEXBaseLongitude";
    /**
     * 其他信息
     */
    public final static String GARNOVEXOtherInfo = "GARNOVEXOtherInfo";

    /**
     * 基准站高程
     */
    public final static String GARNOVEXBaseAltitude = "GARNOVEXBaseAltitude";

    /**
     * RTCM协议的返回结果xx
     */
    public final static String SOUTHGNSSRTCMResultXx = "SOUTHGNSSRTCMResultXx";

    /**
     * RTCM协议的返回结果yy
     */
    public final static String SOUTHGNSSRTCMResultYy = "SOUTHGNSSRTCMResultYy";

    /**
     * RTCM协议的返回结果hh
     */
    public final static String SOUTHGNSSRTCMResultZh = "SOUTHGNSSRTCMResultZh";

    /**
     * RTCM协议的返回结果
     */
    public final static String SOUTHGNSSRTCMReturn = "SOUTHGNSRTCMReturn";

    /**
     * RTCM协议是否带投影
     */
    public final static String SOUTHGNSSRTCMHaveProj = "SOUTHGNSSRTCMHaveProj";

    /**
     * GPS触发事件
     */
    public final static int GARNOVEX_EVENT_FIX = 111;
    /**
     * GpsLocationUpdate数组
     */
    private List<LocationListener> mListeners = new ArrayList<LocationListener>();
    /**
     * GpsLocationUpdate管理
     */
    private LocationManager mLocationManager;
    /**
     * Context
     */
    private static Context mContext;
    /**
     * GpsLocationUpdate请求标记,多次启动重复问题
     */
    private boolean mbRequest = false;
    /**
     * 模拟GpsLocationUpdate Provider
     */
    private static final String MOCK_LOCATION_PROVIDER = LocationManager.GPS_PROVIDER;

    /**
     * Constructor
     */
    public GarnoVexManager() {

    }

    /**
     * Returns null until it is called with a non-null context. Later calls ignore their argument,
     * so the first caller's application context is used for every permission check, package query
     * and startActivity.
     */
    public static GarnoVexManager getInstence(Context oContext) {
        if (mGnssManager == null) {
            if (oContext != null) {
                mGnssManager = new GarnoVexManager();
                // Keeping the application context stops this static field from holding an
                // Activity. Because it is not an Activity context, every startActivity below adds
                // FLAG_ACTIVITY_NEW_TASK.
                mContext = oContext.getApplicationContext();
            }
        }
        return mGnssManager;
    }

    /**
     * 添加一个GpsLocationUpdate监听
     *
     * @param listener
     */
    public void addListener(LocationListener listener) {
        // The lock is the list itself, the same object the four callbacks lock while iterating.
        // The contains check keeps a listener registered twice from receiving each event twice.
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * 删除一个GpsLocationUpdate监听
     *
     * @param listener
     */
    public void removeListener(LocationListener listener) {
        synchronized (mListeners) {
            // Removing a listener that was never added leaves the list unchanged.
            mListeners.remove(listener);
        }
    }

    /**
     * 初始化GpsLocationUpdate设置
     */
    public void initialize() {
        // Needs the context that getInstence stores. Once a request has succeeded, mbRequest turns
        // repeated calls, such as the one in each onResume, into no-ops.
        if (mContext != null) {
            if (!mbRequest) {
                mLocationManager = (LocationManager) mContext
                        .getSystemService(Context.LOCATION_SERVICE);
                List<String> provider = mLocationManager.getAllProviders();
                // A minimum time of 0 and distance of 0 ask for every update the provider
                // delivers. Passing this routes them through the fan-out callbacks below. If the
                // request is refused, mbRequest stays false and the next initialize tries again.
                requestLocationUpdates(mLocationManager, 0, 0, this);
            }
        }
    }

    /**
     * 请求设置GPS
     *
     * @param locationManager
     * @param minTime
     * @param minDistance
     * @param listener
     * @return
     */
    public boolean requestLocationUpdates(LocationManager locationManager,
                                          long minTime, float minDistance, LocationListener listener) {
        boolean bRequsted = false;
        // Without the server package nothing is registered and false is returned.
        if (!getAppInfo()) {
            bRequsted = false;
        } else {
            // Only the GPS provider is used, despite the constant's name. While it is disabled the
            // method returns false without checking permissions.
            if (locationManager.isProviderEnabled(MOCK_LOCATION_PROVIDER)) {
                // Either fine or coarse permission is enough; the request is skipped only when
                // both are missing.
                if (ActivityCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(mContext, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    // 无定位权限时不请求
                } else {
                    locationManager.requestLocationUpdates(
                            MOCK_LOCATION_PROVIDER, minTime, minDistance, listener);
                    bRequsted = true;
                    // Set only here, on a successful request, which is what initialize and
                    // onProviderDisabled rely on.
                    mbRequest = true;
                }
            }
        }

        return bRequsted;
    }

    /**
     * Opens the server app's GNSS info page when the GPS provider is enabled, and its main
     * activity otherwise. Returns true only if startActivity did not throw; that exception is
     * swallowed. When the package check fails, it starts the bundled-APK install and returns
     * false.
     */
    public boolean startGnssInfo() {
        boolean rbSuccess = false;
        if (mContext == null) {
            return rbSuccess;
        }

        if (getAppInfo()) {
            ComponentName comp;
            // mLocationManager is assigned only in initialize, so initialize must have run before
            // this call. The lookup sits outside the try block.
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                comp = new ComponentName(gpsPack, gpsSettingAction);
            } else {
                comp = new ComponentName(gpsPack, "com.garnovex.southgnssserver.GarnoVexServerActivity");
            }
            try {
                Intent intent = new Intent();
                intent.setComponent(comp);
                // The same false SOUTHSERVER extra goes with the main-activity and Bluetooth
                // launches, but not with the debug or settings pages.
                intent.putExtra("SOUTHSERVER", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                rbSuccess = true;
            } catch (Exception e) {
            }
        } else {
            DownLoad();
            rbSuccess = false;
        }
        return rbSuccess;
    }

    /**
     * Opens the server app's main activity. Returns true only if startActivity did not throw. A
     * missing package starts the APK install and returns false.
     */
    public boolean startGnss() {
        boolean rbSuccess = false;
        if (mContext == null) {
            return rbSuccess;
        }

        if (getAppInfo()) {
            ComponentName comp = new ComponentName(gpsPack, "com.garnovex.southgnssserver.GarnoVexServerActivity");
            try {
                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.putExtra("SOUTHSERVER", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                rbSuccess = true;
            } catch (Exception e) {
            }
        } else {
            DownLoad();
            rbSuccess = false;
        }
        return rbSuccess;
    }

    /**
     * Same launch as startGnss, but passes the register function number and code to the server app
     * unchanged as extras.
     */
    public boolean startGnss(int nRegisterFunction, String strRegisterCode) {
        boolean rbSuccess = false;
        if (mContext == null) {
            return rbSuccess;
        }

        if (getAppInfo()) {
            ComponentName comp = new ComponentName(gpsPack, "com.garnovex.southgnssserver.GarnoVexServerActivity");
            try {
                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.putExtra("SOUTHSERVER", false);
                intent.putExtra("SOUTHGNSSREGISTERFUNCTION", nRegisterFunction);
                intent.putExtra("SOUTHGNSSREGISTERCODE", strRegisterCode);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                rbSuccess = true;
            } catch (Exception e) {
            }
        } else {
            DownLoad();
            rbSuccess = false;
        }
        return rbSuccess;
    }

    /**
     * Opens the server app's debug settings page. It sends no SOUTHSERVER extra; the return value
     * and install fallback match startGnss.
     */
    public boolean startGnssDebug() {
        boolean rbSuccess = false;
        if (mContext == null) {
            return rbSuccess;
        }

        if (getAppInfo()) {
            ComponentName comp = new ComponentName(gpsPack, "com.garnovex.setting.SettingPageDebugActivity");
            try {
                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                rbSuccess = true;
            } catch (Exception e) {
            }
        } else {
            DownLoad();
            rbSuccess = false;
        }
        return rbSuccess;
    }

    /**
     * Opens the server app's RTK manager page, with the same return and install behaviour as
     * startGnssDebug.
     */
    public boolean startGnssSetting() {
        boolean rbSuccess = false;
        if (mContext == null) {
            return rbSuccess;
        }

        if (getAppInfo()) {
            ComponentName comp = new ComponentName(gpsPack, "com.garnovex.setting.SettingPageRtkManager");
            try {
                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                rbSuccess = true;
            } catch (Exception e) {
            }
        } else {
            DownLoad();
            rbSuccess = false;
        }
        return rbSuccess;
    }


    /**
     * Opens the server app's Bluetooth search screen, with the same return and install behaviour
     * as the other start methods.
     */
    public boolean startBlueSearchConnect() {
        boolean rbSuccess = false;
        if (mContext == null) {
            return rbSuccess;
        }

        if (getAppInfo()) {
            ComponentName comp = new ComponentName(gpsPack, "com.garnovex.southgnssserver.BlueSearchConnectActivity");
            try {
                // An action and a category are set as well, but the explicit component set below
                // decides which activity starts.
                Intent intent = new Intent("GARNOVEX_BLUE_SEARCH");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setComponent(comp);
                intent.putExtra("BlueSearchConnect", true);
                intent.putExtra("SOUTHSERVER", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                rbSuccess = true;
            } catch (Exception e) {
            }
        } else {
            DownLoad();
            rbSuccess = false;
        }
        return rbSuccess;
    }

    /**
     * 判断APK是否存在
     *
     * @return
     */
    private boolean getAppInfo() {
        // With no context the server app is reported as absent, so the caller goes to the install
        // path, and DownLoad returns at once.
        if (mContext == null) {
            return false;
        }

        boolean bExists = false;
        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        try {
            packages = mContext.getPackageManager().getInstalledPackages(0);
        } catch (Exception e) {
        }

        // An empty result is treated as a failed query and retried once with GET_ACTIVITIES.
        if (packages.size() == 0) {
            try {
                packages = mContext.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
            }
        }
        // If both queries come back empty the package is assumed present. The caller then tries to
        // launch, and if the app is really missing startActivity throws and the start method
        // returns false instead of installing.
        if (packages.size() > 0) {
            for (PackageInfo packageInfo : packages) {
                // This is a prefix match: the exact package name matches, and so does any name
                // that starts with it.
                if (packageInfo.packageName.startsWith("com.garnovex.southgnssserver")) {
                    bExists = true;
                    break;
                }
            }
        } else {
            bExists = true;
        }

        return bExists;
    }

    /**
     * 加载APK资源
     */
    private static void DownLoad() {
        if (mContext == null) {
            return;
        }

        // The asset name is also used as the file name in the app's files directory.
        final String strRemoteFileName = "GarnoVexServer.apk";
        String strLocalFilePath = mContext.getFilesDir().getAbsolutePath() + "/" + strRemoteFileName;
        // If the copy fails, neither chmod nor the installer runs.
        if (!retrieveApkFromAssets(mContext, strRemoteFileName, strLocalFilePath)) {
            return;
        }

        try {
            // chmod 644 makes the copied file world-readable so a process other than this app can
            // read it. Its exit status is not checked, and the install goes ahead even after an
            // IOException here.
            String command = "chmod 644 " + strLocalFilePath;
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec(command);
            try {
                proc.waitFor();
            } finally {
                proc.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor cleared, then continues to the install.
            Thread.currentThread().interrupt();
        }

        Log.e("APK", strLocalFilePath);
        // The update installer's intent: it starts a new task, as mContext is not necessarily an
        // Activity, and from Android 7.0 gives the installer a content address, not a file:// one.
        Intent intent = InstallApkHelper.buildInstallApkIntent(mContext, new File(strLocalFilePath));
        mContext.startActivity(intent);
    }

    /**
     * 内置APK输入文件内部存储
     *
     * @param context
     * @param assetName
     * @param outPath
     * @return
     */
    private static boolean retrieveApkFromAssets(Context context, String assetName, String outPath) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File file = new File(outPath);
            // createNewFile returns false for an existing file, and FileOutputStream then
            // truncates it, so an older copy is overwritten.
            file.createNewFile();
            is = context.getAssets().open(assetName);
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the asset.
            while ((byteCount = is.read(buffer)) != -1) { // 循环从输入流读取buffer字节
                fos.write(buffer, 0, byteCount); // 将读取的输入流写入到输出流
            }
            fos.flush(); // 刷新缓冲区
            fos.close();
            is.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            try {
                if (is != null) is.close();
            } catch (IOException ignored) {
            }
        }
        // Reached on any IOException. A partly written file may be left at outPath.
        return false;
    }

    /**
     * GpsLocationUpdate更新事件
     */
    @Override
    public void onLocationChanged(Location location) {
        // Listeners are called in the order they were added, while the lock is held, so add and
        // remove calls from other threads wait until the pass ends.
        synchronized (mListeners) {
            for (LocationListener listener : mListeners) {
                listener.onLocationChanged(location);
            }
        }
    }

    /**
     * GpsLocationUpdate无效事件
     */
    @Override
    public void onProviderDisabled(String provider) {
        // Clearing the flag lets initialize request updates again. With the provider now disabled,
        // that request returns false, so mbRequest stays false and a later initialize, for example
        // from onResume, retries once the provider is back.
        mbRequest = false;
        initialize();
        synchronized (mListeners) {
            for (LocationListener listener : mListeners) {
                listener.onProviderDisabled(provider);
            }
        }
    }

    /**
     * GpsLocationUpdate有效事件
     */
    @Override
    public void onProviderEnabled(String provider) {
        // Passes the event on unchanged; no re-registration is needed because the earlier request
        // stays in place.
        synchronized (mListeners) {
            for (LocationListener listener : mListeners) {
                listener.onProviderEnabled(provider);
            }
        }
    }

    /**
     * GpsLocationUpdate状态改变事件
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Statuses such as 111, whose extras use the key constants above, reach listeners
        // unchanged.
        synchronized (mListeners) {
            for (LocationListener listener : mListeners) {
                listener.onStatusChanged(provider, status, extras);
            }
        }
    }
}
