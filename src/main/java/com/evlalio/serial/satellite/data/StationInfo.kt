package com.evlalio.serial.satellite.data

/**
 * 基站信息
 */
class StationInfo {
    //经度
    var longtitude : String = "0.0";
    //纬度
    var latitude : String = "0.0";
    //海拔高度
    var altitude : String = "0.0";
    //距离
    var distance : String = "0";
    //方位角
    var azimuth : String = "0";

    /**
     * Restores the same defaults as the field initialisers. Keep both in step when adding a field.
     */
    fun reset(){
        longtitude = "0.0";
        //纬度
        latitude = "0.0";
        //海拔高度
        altitude = "0.0";
        //距离
        distance = "0";
        //方位角
        azimuth = "0";
    }
}
