package com.evlalio.gis.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.evlalio.callback.ILocationCallBackListener;
import com.evlalio.callback.ILocationInterface;
import com.evlalio.gis.service.location.LocationModel;
import com.evlalio.gis.service.location.MyReceiver;
import com.evlalio.gis.service.location.PatrolUploadManager;
import com.evlalio.until.BroadcastConstant;
import com.evlalio.until.Reminder;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.Utils;
import com.evlalio.until.application.AppContext;
import com.evlalio.until.log.YLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * 后台定位服务: runs in the foreground while the user is logged in, takes fixes from the location
 * source held in AppContext.locationService, hands each fix to PatrolUploadManager and sends it to
 * the screens as the broadcast {@link BroadcastConstant#BORADCAST_ACTION_WEBVIEW_LOCATION_MODEL}.
 * It also listens for screen-off / unlock through {@link MyReceiver}.
 */
public class GPSService extends Service implements ILocationCallBackListener {
    private static final String TAG = "GPSService";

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

        locationSource = new SystemLocation();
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
        } catch (Exception e) {
            YLog.writeLog(TAG + " 巡检记录异常: " + e.getMessage());
        }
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

    /**
     * 系统定位: the platform LocationManager, GPS fixes as type 1 and network fixes as type 0.
     */
    static class SystemLocation implements ILocationInterface, LocationListener {
        private static final long DEFAULT_INTERVAL = 3000;
        private Context mContext;
        private LocationManager mLocationManager;
        private ILocationCallBackListener mListener;
        private boolean started;

        @Override
        public void init(Context context, ILocationCallBackListener callBackListener) {
            mContext = context.getApplicationContext();
            mListener = callBackListener;
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void startLocation() {
            if (mLocationManager == null || started) {
                return;
            }
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (mListener != null) {
                    mListener.noPermissions();
                }
                return;
            }
            long interval = SharedUtils.get_location_interval(mContext);
            if (interval <= 0) {
                interval = DEFAULT_INTERVAL;
            }
            boolean any = false;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    if (mLocationManager.getAllProviders().contains(provider)) {
                        mLocationManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
                        any = true;
                    }
                } catch (Exception e) {
                    YLog.writeLog(TAG + " requestLocationUpdates " + provider + ": " + e.getMessage());
                }
            }
            started = any;
            if (!any && mListener != null) {
                mListener.locationFailure("没有可用的定位源");
            }
        }

        @Override
        public void stopLocation() {
            if (mLocationManager != null) {
                try {
                    mLocationManager.removeUpdates(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            started = false;
        }

        @Override
        public boolean isStarted() {
            return started;
        }

        @Override
        public void destroyLocation() {
            stopLocation();
            mListener = null;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location == null || mListener == null) {
                return;
            }
            LocationModel model = new LocationModel();
            model.setName("系统");
            model.setRawLatitude(location.getLatitude());
            model.setRawLongitude(location.getLongitude());
            model.setLongitude(location.getLongitude());
            model.setLatitude(location.getLatitude());
            model.setAltitude(location.getAltitude());
            model.setAccuracy(location.getAccuracy());
            model.setProvider(location.getProvider());
            model.setLocationTime(location.getTime());
            // m/s -> km/h, one decimal, stored ×10 like the other sources
            float speedKmH = new BigDecimal(location.getSpeed() * 3.6).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            model.setSpeed(speedKmH * 10);
            model.setLocationType(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 0);
            mListener.locationSuccessful(model);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
