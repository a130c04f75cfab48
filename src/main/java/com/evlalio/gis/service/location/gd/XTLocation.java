/*
 * Delivers positions from the location provider named "gnss" to an ILocationCallBackListener as
 * LocationModel objects. init obtains the LocationManager and records once whether that provider
 * is enabled. startLocation refuses to start when the provider was not enabled, or when a location
 * permission is missing on API 23 and later, and reports each case to the listener. Otherwise it
 * registers locationListener, which forwards fixes with positive coordinates through
 * convertToModel. destroyLocation removes the listener and drops its references.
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
import com.evlalio.gis.service.location.LocationModel;
import com.evlalio.until.log.YLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 接入SDK
 */
public class XTLocation implements ILocationInterface {
    public static final String XT_MOCK_LOCATION_PROVIDER = "gnss";
    private ILocationCallBackListener mListener = null;
    /**
     * Fixes are forwarded only when both coordinates are above zero and a listener is present;
     * status and provider changes are only logged.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            YLog.writeLog("XTLocation onLocationChanged:" + location);
            if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0
                    && mListener != null) {
                mListener.locationSuccessful(convertToModel(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            YLog.writeLog("XTLocation onStatusChanged :" + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            YLog.writeLog("XTLocation onProviderEnabled :" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            YLog.writeLog("XTLocation onProviderDisabled :" + provider);
        }
    };
    private Context mContext = null;
    private LocationManager mLocationManager = null;
    private boolean isProviderEnable = false;
    private boolean isStarted = false;

    @Override
    public void init(Context mContext, ILocationCallBackListener mListener) {
        this.mListener = mListener;
        this.mContext = mContext;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // The enabled state is read once here and not refreshed, so enabling the provider later
        // has no effect until init runs again.
        isProviderEnable = mLocationManager.isProviderEnabled(XT_MOCK_LOCATION_PROVIDER);

        YLog.writeLog("XTLocation init isProviderEnable:" + isProviderEnable);
    }

    @Override
    public void startLocation() {
        // When the provider check fails, the method ends here with a failure message, before any
        // permission check.
        if (!isProviderEnable) {
            if (mListener != null) {
                mListener.locationFailure("模拟位置未运行");
            }
            return;
        }
        // Runtime permission checks apply from API 23; below that this check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            permissions.add("android.permission.ACCESS_COARSE_LOCATION");
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
            ArrayList<String> requestPermissions = checkEachSelfPermission(permissions);
            // Missing either the coarse or the fine permission is enough to call noPermissions and
            // return without registering.
            if (requestPermissions.size() > 0) {
                if (mListener != null) {
                    mListener.noPermissions();
                }
                return;
            }
        }
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null) {
            if (isProviderEnable) {
                try {
                    // Zero minimum time and distance ask for every update the provider emits.
                    mLocationManager.requestLocationUpdates(XT_MOCK_LOCATION_PROVIDER
                            , 0, 0, locationListener);
                    isStarted = true;
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void stopLocation() {

    }

    @Override
    public void destroyLocation() {
        // Guarded so that a destroy before init, or a repeated destroy, only resets the flag.
        if (mLocationManager != null) {
            if (locationListener != null) {
                mLocationManager.removeUpdates(locationListener);
                locationListener = null;
            }
            mLocationManager = null;
        }

        isStarted = false;
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Returns the permissions not yet granted; an empty list means all of them are held.
     */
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

    /**
     * Fields are copied only for a non-null input, but locationType 2 is set either way. Latitude
     * and longitude are stored both as raw and as working values, which are identical here.
     */
    private LocationModel convertToModel(Location upLocation) {
        LocationModel location = new LocationModel();
        if (upLocation != null) {
            location.setName("迅腾");
            location.setRawLatitude(upLocation.getLatitude());
            location.setRawLongitude(upLocation.getLongitude());
            location.setLongitude(upLocation.getLongitude());
            location.setLatitude(upLocation.getLatitude());
            location.setAltitude(upLocation.getAltitude());
            location.setAccuracy(upLocation.getAccuracy());
            location.setProvider(upLocation.getProvider());
            location.setLocationTime(upLocation.getTime());
            float speedKmH = (float) (upLocation.getSpeed() * 3.6);//米/秒  转换成 千米/小时
            float fSpeedKPH = new BigDecimal(speedKmH).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            // Example: 2.5 m/s gives 9.0 km/h, which rounds half-up to 9.0 and is stored as 90.
            fSpeedKPH = 10 * fSpeedKPH;
            location.setSpeed(fSpeedKPH);
        }
        location.setLocationType(2);
        return location;
    }

}
