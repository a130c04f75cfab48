/*
 * Supplies positions from the device GPS provider, each tagged with a solution state read from the
 * fix's extras, but only when a required companion app is installed. init records the listener and
 * whether that app is present. startLocation first reports the last known GPS fix as a cached
 * result, then registers locationListener for continuous updates. Each fix sets the shared
 * soluteState and soluteTime fields before convertToModel copies them into an RTKLocationModel, so
 * that order must be kept. destroyLocation unregisters the listener and clears the started flag.
 */
package com.evlalio.gis.service.location.gd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.evlalio.callback.ILocationCallBackListener;
import com.evlalio.callback.ILocationInterface;
import com.evlalio.gis.service.location.gd.rtk.RTKCommon;
import com.evlalio.gis.service.location.gd.rtk.RTKLocationModel;
import com.evlalio.until.Utils;
import com.evlalio.until.log.YLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description RTK定位
 */
public class RTKLocation implements ILocationInterface {
    private ILocationCallBackListener mListener = null;
    private Context mContext = null;
    private LocationManager mLocationManager = null;
    private boolean isApkInstalled = false;
    private long minTime = 0;
    private float minDistance = 0;
    private boolean isStarted = false;

    /**
     * Holds the latest fix given to the listener, stored whether or not it is accepted.
     */
    private Location mLocation;
    private String soluteState;//RTK定位状态
    private long soluteTime;  //RTK定位状态返回时间


    private boolean rtk111;

    @Override
    public void init(Context mContext, ILocationCallBackListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
        // Checked only here; startLocation relies on this cached result.
        isApkInstalled = Utils.checkAppInstalled(mContext, "com.garnovex.southgnssserver");
    }

    @Override
    public void startLocation() {
        // Without the companion app, the failure goes to the listener and no provider is touched.
        if (!isApkInstalled) {
            if (mListener != null) {
                mListener.locationFailure("定位需要的apk没有安装,请先安装");
            }
            return;
        }
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (mListener != null && location != null) {
            // Only fixes with both coordinates strictly positive are reported; zero or negative
            // values are dropped.
            if (location.getLatitude() > 0 && location.getLongitude() > 0) {
                //获取上次位置信息
                if (location.getExtras() != null) {
                    // The cached fix does not read its extras: whenever extras exist, the state
                    // comes from type 0.
                    int nSolutionStateType = 0;
                    soluteState = RTKCommon.GetnSolutionState(nSolutionStateType);
                    // soluteTime is the time the state was read, not the fix time, which goes to
                    // locationTime.
                    soluteTime = new Date().getTime();
                    YLog.writeLog("RTKLocation-->获取上一次位置信息 " + "监听Status变化" + "-->nSolutionStateType=" + nSolutionStateType + "-->soluteState=" + soluteState);
                } else {
                    soluteState = "无效解";
                    soluteTime = new Date().getTime();
                    YLog.writeLog("RTKLocation-->获取上一次位置信息 " + "监听Status变化" + "-->extras=null,作为无效解" + "-->soluteState=" + soluteState);
                }
                //标记为上一次的位置,而非当前定位结果
                YLog.writeLog("RTKLocation" + "--获取上一次位置信息");
                mListener.locationSuccessful(convertToModel(location, true));
            }

        }
        // minTime and minDistance are both 0, so every update the provider produces is delivered.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
        // Set right after registration, whether or not any fix has arrived.
        isStarted = true;
    }

    /**
     * b becomes the model's fromLocation flag: true for the cached last-known fix, false for live
     * updates. Fields are filled only for a non-null location, but locationType 2 is set either
     * way.
     */
    private RTKLocationModel convertToModel(Location location, boolean b) {
        RTKLocationModel model = new RTKLocationModel();
        if (location != null) {
            model.setName("RTK");
            model.setRawLatitude(location.getLatitude());
            model.setRawLongitude(location.getLongitude());
            model.setLongitude(location.getLongitude());
            model.setLatitude(location.getLatitude());
            model.setAltitude(location.getAltitude());
            model.setAccuracy(location.getAccuracy());
            model.setProvider(location.getProvider());
            model.setLocationTime(location.getTime());
            model.setSoluteState(soluteState);
            model.setSoluteTime(soluteTime);
            model.setFromLocation(b);
            float speedKmH = (float) (location.getSpeed() * 3.6);//米/秒  转换成 千米/小时
            float fSpeedKPH = new BigDecimal(speedKmH).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            // Example: 5 m/s gives 18.0 km/h, which rounds half-up at one decimal to 18.0, and
            // multiplying by 10 stores 180.
            fSpeedKPH = 10 * fSpeedKPH;
            model.setSpeed(fSpeedKPH);
        }
        model.setLocationType(2);
        return model;
    }

    @Override
    public void stopLocation() {

    }

    @Override
    public void destroyLocation() {
        // Guarded so that calling destroy before start, when no manager was obtained, only resets
        // the flag.
        if (mLocationManager != null) {
            if (locationListener != null) {
                mLocationManager.removeUpdates(locationListener);
            }
            mLocationManager = null;
        }
        isStarted = false;
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    private boolean needRequestPermiss() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }

    private ArrayList<String> checkEachSelfPermission(List<String> permissions) {
        ArrayList<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(mContext, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }
        return requestPermissions;
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            YLog.writeLog("RTKLocation--监听位置变化");
            mLocation = location;
            if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
                Bundle extras = location.getExtras();
                if (null != extras) {
                    // A missing state key gives -1, which is passed to the mapper like any other
                    // value.
                    int nSolutionStateType = extras.getInt("GARNOVEXSolutionState", -1);
                    soluteState = RTKCommon.GetnSolutionState(nSolutionStateType);
                    soluteTime = new Date().getTime();
                    YLog.writeLog("RTKLocation" + "-->onLocationChanged 监听Status变化" + "-->nSolutionStateType=" + nSolutionStateType + "-->soluteState=" + soluteState);
                } else {
                    soluteState = "无效解";
                    soluteTime = new Date().getTime();
                    YLog.writeLog("RTKLocation" + "-->onLocationChanged 监听Status变化" + "-->extras=null,作为无效解" + "-->soluteState=" + soluteState);
                }
                if (mListener != null) {
                    mListener.locationSuccessful(convertToModel(location, false));
                }
            }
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
    };


}
