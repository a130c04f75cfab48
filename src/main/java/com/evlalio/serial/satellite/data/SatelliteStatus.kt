/*
 * Maps satellite tracking states to a display label, a text code and an integer value; both
 * lookups scan values() and fall back to SATSTA_RESOLVE when nothing matches.
 */
package com.evlalio.serial.satellite.data

enum class SatelliteStatus(val label: String, val code: String, val value: Int) {
    SATSTA_VISIBLE("可见", "SATSTA_VISIBLE", 0),
    SATSTA_LOCK("锁定", "SATSTA_LOCK", 1),
    SATSTA_RESOLVE("未知", "SATSTA_RESOLVE", 2)
    ;companion object {
        /**
         * For example, 1 gives SATSTA_LOCK, while 7 or -1 gives SATSTA_RESOLVE.
         */
        fun getStateStatusByValue(value:Int) : SatelliteStatus{
            for (status : SatelliteStatus in values()){
                if(value == status.value){
                    return status
                }
            }
            return SatelliteStatus.SATSTA_RESOLVE
        }
        fun getStateStatusByCode(code:String) : SatelliteStatus{
            for (status : SatelliteStatus in values()){
                //忽略大小写
                if(status.code.equals(code,true)){
                    return status
                }
            }
            return SatelliteStatus.SATSTA_RESOLVE
        }
    };
}
