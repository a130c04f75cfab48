package com.evlalio.gis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.evlalio.callback.ILocationCallBackListener;
import com.evlalio.callback.ILocationInterface;
import com.evlalio.gis.service.location.LocationModel;
import com.evlalio.gis.service.location.MyReceiver;
import com.evlalio.gis.service.location.PatrolUploadManager;
import com.evlalio.gis.service.location.UploadLocationManager;
import com.evlalio.gis.service.location.gd.GaoDeLocation;
import com.evlalio.gis.service.location.gd.NativeLocation;
import com.evlalio.gis.service.location.gd.RTKLocation;
import com.evlalio.gis.service.location.gd.XTLocation;
import com.evlalio.gis.service.location.gd.rtk.RTKCommon;
import com.evlalio.until.BroadcastConstant;
import com.evlalio.until.Reminder;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.Utils;
import com.evlalio.until.application.AppContext;
import com.evlalio.until.log.YLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台定位服务: runs in the foreground while the user is logged in, takes fixes from the location
 * source held in AppContext.locationService (see chooseSource), hands each fix to
 * PatrolUploadManager and UploadLocationManager and sends it to the screens as the broadcast {@link BroadcastConstant#BORADCAST_ACTION_WEBVIEW_LOCATION_MODEL}.
 * It also listens for screen-off / unlock through {@link MyReceiver}.
 */
public class GPSService extends Service implements ILocationCallBackListener {
    private static final String TAG = "GPSService";

    /** The latest fix, for screens that open the map at the current position. */
    public static LocationModel lastLocation;

    private MyReceiver screenReceiver;
    private ILocationInterface locationSource;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        YLog.writeLog(TAG + " onCreate");
        startInForeground();
        registerScreenReceiver();

        locationSource = chooseSource(this);
        Context app = getApplicationContext();
        if (app instanceof AppContext) {
            ((AppContext) app).locationService = locationSource;
        }
        locationSource.init(app, this);
        locationSource.startLocation();
        SharedUtils.setRequestingLocationUpdates(this, true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && Reminder.LOCATION_SERVICE_ACTION_STOP.equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (locationSource != null && !locationSource.isStarted()) {
            locationSource.startLocation();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        YLog.writeLog(TAG + " onDestroy");
        if (locationSource != null) {
            locationSource.destroyLocation();
        }
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            screenReceiver = null;
        }
        SharedUtils.setRequestingLocationUpdates(this, false);
        super.onDestroy();
    }

    /**
     * 定位源: the vendor's GNSS provider when it runs, else the RTK app's fixes when that app is
     * installed, else AMap when the manifest carries its key (AMap does not locate without one),
     * else the platform LocationManager.
     */
    static ILocationInterface chooseSource(Context context) {
        if (Utils.isXTisProviderEnable(context)) {
            return new XTLocation();
        }
        if (Utils.checkAppInstalled(context, RTKCommon.gpsPack)) {
            return new RTKLocation();
        }
        if (!TextUtils.isEmpty(Utils.getMetaData(context, "com.amap.api.v2.apikey", ""))) {
            return new GaoDeLocation();
        }
        return new NativeLocation();
    }

    private void startInForeground() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(Reminder.LOCATION_SERVICE_NOTIFICATION_ID, Utils.getNotification(this),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(Reminder.LOCATION_SERVICE_NOTIFICATION_ID, Utils.getNotification(this));
            }
        } catch (Exception e) {
            // Without the location permission Android 14 refuses a location foreground service;
            // the service then keeps running in the background.
            YLog.writeLog(TAG + " startForeground failed: " + e.getMessage());
        }
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        screenReceiver = new MyReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenReceiver, filter);
        }
    }

    // ---------------------------------------------------------------- ILocationCallBackListener

    @Override
    public void locationSuccessful(LocationModel locationModel) {
        if (locationModel == null) {
            return;
        }
        try {
            PatrolUploadManager.getInstance(this).run(locationModel);
            UploadLocationManager.getInstance(this).updateLocation(locationModel);
        } catch (Exception e) {
            YLog.writeLog(TAG + " 巡检记录异常: " + e.getMessage());
        }
        lastLocation = locationModel;
        sendLocationBroadcast(locationModel);
    }

    @Override
    public void locationFailure(String msg) {
        YLog.writeLog(TAG + " 定位失败: " + msg);
    }

    @Override
    public void noPermissions() {
        YLog.writeLog(TAG + " 没有定位权限");
    }

    /**
     * data: {X, Y, Lat, Lon, accuracy, type, speed} (X/Y = WGS84 longitude/latitude, the same layout
     * as the stored track points), address, isRtk.
     */
    private void sendLocationBroadcast(LocationModel model) {
        JSONObject data = new JSONObject();
        try {
            data.put("X", model.getLongitude());
            data.put("Y", model.getLatitude());
            data.put("Lat", model.getLatitude());
            data.put("Lon", model.getLongitude());
            data.put("accuracy", model.getAccuracy());
            data.put("type", model.getLocationType());
            data.put("speed", model.getSpeed());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(BroadcastConstant.BORADCAST_ACTION_WEBVIEW_LOCATION_MODEL);
        intent.setPackage(getPackageName());
        intent.putExtra("data", data.toString());
        intent.putExtra("address", model.getAddress() == null ? "" : model.getAddress());
        intent.putExtra("isRtk", model.getLocationType() == 2);
        sendBroadcast(intent);
    }
}
