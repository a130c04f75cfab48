/*
 * Holds the latest position fix as display strings, with most numeric fields defaulting to "0.0"
 * and use to "0", plus a dop summary built from the three dilution values.
 */
package com.evlalio.serial.satellite.data

import com.evlalio.gis.service.location.gd.rtk.RTKCommon

class LocationInfo {
    var state: String? =  RTKCommon.GetnSolutionState(0)
    //卫星状态
    var satelliteState:String?= null
    //卫星数量
    var validSatellites: String? = null
    var time: String? = ""
    var lat: String? = "0.0"
    var lng: String? = "0.0"
    var ballHigh: String? = "0.0"
    var east: String? = "0.0"
    var north: String? = "0.0"
    var high: String? = "0.0"
    var hDop: String? = "0.0"
    var vDop: String? = "0.0"
    var pDop: String? = "0.0"
    var hRms: String? = "0.0"
    var vRms: String? = "0.0"
    var speed: String? = "0.0"
    var direction: String? = "0.0"
    var rms: String? = null
    var use: String? = "0"

    /**
     * E.g. pDop 1.2, hDop 0.8 and vDop 0.9 give "P:1.2 H:0.8 V:0.9".
     */
    val dop: String
        get() = "P:$pDop H:$hDop V:$vDop"

    override fun toString(): String {
        return ("LocationInfo(state=$state, satelliteState=$satelliteState, validSatellites=$validSatellites, " +
                " time=$time, high=$high, use=$use, " +
                "lng=$lng, lat=$lat, north=$north, east=$east, " +
                "ballHigh=$ballHigh, speed=$speed, direction=$direction, rms=$rms, " +
                "hRms=$hRms, vRms=$vRms, pDop=$pDop, hDop=$hDop, vDop=$vDop)"

                )
    }

    /**
     * Restores the construction defaults for most fields but leaves satelliteState,
     * validSatellites and rms unchanged; satelliteState is written instead when GnssInfo publishes
     * a satellite cycle.
     */
    fun reset() {
        state =   RTKCommon.GetnSolutionState(0)
        time = ""
        lat = "0.0"
        lng = "0.0"
        ballHigh = "0.0"
        east = "0.0"

        north = "0.0"
        high = "0.0"
        hDop = "0.0"
        vDop = "0.0"
        pDop = "0.0"
        hRms = "0.0"
        vRms = "0.0"
        speed = "0.0"
        direction = "0.0"
        use = "0"
    }
}
