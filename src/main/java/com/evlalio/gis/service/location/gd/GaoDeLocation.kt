/*
 * Wraps the AMap location SDK behind ILocationInterface. init records privacy consent, reads the
 * stored interval, creates the client and builds the option. startLocation applies that option and
 * starts continuous, high-accuracy, GPS-first updates. Each result reaches the
 * ILocationCallBackListener either as a LocationModel, with GCJ02 coordinates converted to WGS84,
 * or as an error string. init must run before start, stop or destroy, because these use the
 * lateinit client.
 */
package com.evlalio.gis.service.location.gd

import android.content.Context

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.evlalio.callback.ILocationCallBackListener
import com.evlalio.callback.ILocationInterface
import com.evlalio.gis.service.Coordinate
import com.evlalio.gis.service.location.LocationModel
import com.evlalio.until.SharedUtils

import java.math.BigDecimal

/**
 * 描述：同意隐私保护权限之后再进行定位
 */
class GaoDeLocation : ILocationInterface {

    /**
     * 定位监听
     */
    private var mListener: ILocationCallBackListener? = null

    /**
     * 声明AMapLocationClient类对象
     */
    private lateinit var aMapLocationClient: AMapLocationClient
    /**
     * Update interval in milliseconds. init overwrites this default with the stored value before
     * the option is built, and the value is also appended to every extralMsg.
     */
    private var interval = 30000L



    /**
     * 声明AMapLocationClientOption对象
     */
    private var locationOption: AMapLocationClientOption? = null

    /**
     * The privacy calls come before the AMapLocationClient is constructed. Skipping init leaves
     * aMapLocationClient uninitialized, so startLocation, stopLocation and destroyLocation would
     * throw UninitializedPropertyAccessException; only isStarted guards against this.
     */
    override fun init(applicationContext: Context,listener: ILocationCallBackListener? ) {
        mListener = listener

        //设置是否已经弹出隐私权限
        AMapLocationClient.updatePrivacyShow(applicationContext, true, true)
        //同意隐私权限
        AMapLocationClient.updatePrivacyAgree(applicationContext, true)

        //初始化定位
        interval=SharedUtils.get_location_interval(applicationContext)
        // interval is read before getDefaultOption runs, because the option copies its value at
        // build time.
        aMapLocationClient = AMapLocationClient(applicationContext)
        //初始化定位参数
        locationOption = getDefaultOption()
        //设置定位回调监听
        aMapLocationClient.setLocationListener(locationListener)
    }

    /**
     * 获取默认的定位参数.
     */
    private fun getDefaultOption(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption()
        mOption.locationPurpose = null
        mOption.isSelfStartServiceEnable = true
        mOption.isLocationCacheEnable = false //不记录上一次的定位数据


        //可选，设置定位模式为高精度模式
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy

        //可选，设置是否gps优先
        mOption.isGpsFirst = true

        //可选，设置网络请求超时时间
        mOption.httpTimeOut = 30000

        //可选，设置定位间隔
        mOption.interval = interval

        //可选，设置是否返回逆地址信息
        mOption.isNeedAddress = false

        //可选，设置是否单次定位
        mOption.isOnceLocation = false

        //可选，设置是否等待wifi刷新
        mOption.isOnceLocationLatest = false

        //可选，设置网络定位请求的协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)

        //可选，设置是否使用传感器
        mOption.isSensorEnable = false

        //可选，设置是否使用wifi进行定位
        mOption.isWifiScan = true

        //可选，设置是否使用定位缓存
        mOption.isLocationCacheEnable = false

        // The returned option is not applied here; startLocation passes it to the client each time
        // it starts.
        return mOption
    }

    // 定义AMapLocationListener变量
    private val locationListener = AMapLocationListener { aMapLocation ->
        // 定位成功回调信息，设置相关消息
        if (aMapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
            // With no listener set, successful fixes and failures are dropped without notice.
            mListener?.locationSuccessful(convertToModel(aMapLocation))
        } else {
            //定位失败
            val errText = "errorCode:" + aMapLocation.errorCode + " errorInfo:" + aMapLocation.errorInfo
            mListener?.locationFailure(errText)
        }
    }


    override fun startLocation() {
        aMapLocationClient.setLocationOption(locationOption)
        // 启动定位
        aMapLocationClient.startLocation()
    }

    override fun stopLocation() {
        // 停止定位
        aMapLocationClient.stopLocation()
    }

    /**
     * After onDestroy the client is not recreated; only a new init call builds another one.
     */
    override fun destroyLocation() {
        // 停止定位
        aMapLocationClient.stopLocation()
        //销毁实例
        aMapLocationClient.onDestroy()
        //清除变量
        locationOption = null
    }

    override fun isStarted(): Boolean {
        // This guard lets isStarted report false before init instead of throwing.
        return if (::aMapLocationClient.isInitialized) {
            aMapLocationClient.isStarted
        } else {
            false
        }
    }


    /**
     * 位置信息转换
     */
     private fun convertToModel(location: AMapLocation?): LocationModel {
        // When location is null, the model is returned with its defaults untouched.
        val model = LocationModel()
        if (location != null) {
            //定位提供者     高德
            model.name = "高德"
            // For any other coordType, longitude and latitude keep the model's defaults, while the
            // raw fields below are still filled.
            if (location.coordType == "GCJ02") { //GCJ-02坐标系，需转换为WGS84坐标系
                val ds = Coordinate.gcj02_to_wgs84_exact(location.latitude, location.longitude)
                //经度
                model.longitude = ds[1]
                //纬度
                model.latitude = ds[0]
            } else if (location.coordType == "WGS84") { //GPS 坐标系
                model.longitude = location.longitude
                model.latitude = location.latitude
            }
            // The raw fields always keep the SDK's original coordinates. Speed below is converted
            // from m/s to km/h, rounded half-up to one decimal and then multiplied by 10; for
            // example 2.5 m/s gives 9.0 km/h and is stored as 90.
            model.rawLatitude = location.latitude
            model.rawLongitude = location.longitude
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


            //定位类型
            val locationType = location.locationType
            // An SDK locationType of 1 or 2 maps to 1, and every other value maps to 0.
            model.locationType = if (locationType == 1 || locationType == 2) 1 else 0

            // 详细信息
            model.extralMsg = "locationType:" + location.locationType + ",provider:" + location.provider+ location.locationDetail+","+interval

            // 地址
            model.address = location.address

        }
        return model
    }


}
