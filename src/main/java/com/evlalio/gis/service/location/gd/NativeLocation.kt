/*
 * Provides location through Android's LocationManager behind the same ILocationInterface.
 * startLocation checks the coarse and fine permissions on API 23 and above, picks the best enabled
 * provider for fine, low-power criteria, and requests updates every second. Each fix is converted
 * to a LocationModel and passed to the listener. destroyLocation removes the updates and clears
 * the manager and listener, and a later startLocation re-fetches the manager and rebuilds the
 * listener.
 */
package com.evlalio.gis.service.location.gd

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.evlalio.callback.ILocationCallBackListener
import com.evlalio.callback.ILocationInterface
import com.evlalio.gis.service.location.LocationModel
import com.evlalio.until.log.YLog

import java.math.BigDecimal

/**
 * 描述：系统原生定位
 */
class NativeLocation : ILocationInterface {

    /**
     * 定位监听
     */
    private var mListener: ILocationCallBackListener? = null

    /**
     * 声明Context变量
     * */
    private lateinit var mContext: Context

    /**
     * Set in init, cleared by destroyLocation, and fetched again by startLocation.
     */
    private var mLocationManager: LocationManager? = null

    /**
     * 是否开始定位
     */
    private var started = false


    /**
     * The cast to LocationManager assumes the service exists; a null service would throw here.
     */
    override fun init(applicationContext: Context, listener: ILocationCallBackListener) {
        mListener = listener
        mContext = applicationContext

        val locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE)

        mLocationManager = locationManager as LocationManager
    }


    override fun startLocation() {

        // Runtime permission checks apply only from API 23. If either permission is missing, the
        // listener gets noPermissions and no updates are requested.
        if (Build.VERSION.SDK_INT >= 23) {
            //本地定位必须要动态获取定位权限start
            val permissionsList: MutableList<String> = ArrayList()
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION)

            if (checkEachSelfPermission(permissionsList).size > 0) {
                mListener?.noPermissions()
                return
            }
            //本地定位必须要动态获取定位权限end
        }

        // The manager is fetched again because destroyLocation sets it to null.
        val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE)

        mLocationManager = locationManager as LocationManager

        //获取地理信息定位提供者
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE//获得较好的定位效果
        criteria.isAltitudeRequired = true//要获取海拔
        criteria.isBearingRequired = false//不要获取方位
        criteria.isCostAllowed = true//允许有花费
        criteria.powerRequirement = Criteria.POWER_LOW//低功耗

        // Only enabled providers are considered; reports failure if none matches the criteria.
        val provider = mLocationManager!!.getBestProvider(criteria, true) ?: run {//获取最佳定位提供者
            mListener?.locationFailure("no enabled PROVIDER")
            return
        }

        //定位提供者可用时开始定位
        if (mLocationManager!!.isProviderEnabled(provider)) {
            // Updates every second with no minimum distance. Recreates locationListener if
            // destroyLocation already cleared it.
            if (locationListener == null) locationListener = newLocationListener()
            mLocationManager!!.requestLocationUpdates(provider, 1000, 0f, locationListener!!) //每1秒更新一次位置，最小距离为0
            // started becomes true only after updates were actually requested, not when the
            // provider is disabled or a permission is missing.
            started = true
        } else {
            mListener?.locationFailure("$provider PROVIDER is not enable");
        }

    }


    /**
     * This does nothing: updates keep arriving and started stays true until destroyLocation is
     * called.
     */
    override fun stopLocation() {
    }

    /**
     * The listener is removed and cleared only when the manager is still set. started is reset in
     * every case.
     */
    override fun destroyLocation() {
        mLocationManager?.run {
            if (locationListener != null) {
                removeUpdates(locationListener!!)
                locationListener = null
            }
            mLocationManager = null
        }

        started = false
    }

    override fun isStarted(): Boolean {
        return started
    }


    /**
     * Returns the permissions that are not granted, so an empty list means all of them are held.
     */
    private fun checkEachSelfPermission(permissionsList: List<String>): ArrayList<String> {
        val permissions = ArrayList<String>()
        for (permission in permissionsList) {
            val hasPermission = ContextCompat.checkSelfPermission(mContext, permission)
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission)
            }
        }
        return permissions
    }


    /**
     * Created at construction, and rebuilt by startLocation after destroyLocation has cleared it.
     */
    private var locationListener: LocationListener? = newLocationListener()

    private fun newLocationListener(): LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            mListener?.locationSuccessful(convertToModel(location))
        }

        override fun onStatusChanged(s: String, i: Int, bundle: Bundle) {
            YLog.writeLog("NativeLocation onStatusChanged :$s")
        }

        override fun onProviderEnabled(s: String) {
            YLog.writeLog("NativeLocation onProviderEnabled :$s")
        }

        override fun onProviderDisabled(s: String) {
            YLog.writeLog("NativeLocation onProviderDisabled :$s")
        }
    }



    /**
     * A null location yields a model where only locationType is set.
     */
    private fun convertToModel(location: Location?): LocationModel {
        val model = LocationModel()
        //定位提供者  本机
        if (location != null) {
            model.name = "原生"

            // No datum conversion is done here, so the raw and plain coordinates are the same.
            // Speed is converted from m/s to km/h, rounded half-up to 0.1 and multiplied by 10;
            // for example 2.5 m/s is stored as 90.
            model.rawLatitude = location.latitude
            model.rawLongitude = location.longitude
            //经度
            model.longitude = location.longitude
            //纬度
            model.latitude = location.latitude
            //海拔
            model.altitude = location.altitude
            //精度
            model.accuracy = location.accuracy
            //地址信息提供者
            model.provider = location.provider
            //时间
            model.locationTime = location.time
            //速度
            model.speed = BigDecimal((location.speed * 3.6).toFloat().toDouble()).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat() * 10


        }
        //定位类型
        model.locationType = 1
        // locationType is always 1 here, even for a null location.
        return model
    }


}
