/*
 * Collects satellite readings for one cycle into a staging map and publishes them in one step.
 * addSatelliteInfo checks each reading, stages it under its PRN and counts locked satellites per
 * constellation. resetStatelliteViewTemp then copies the staging map into satelliteInfos, writes a
 * summary into locationInfo, and clears the counts and the staging map. Callers add one cycle's
 * satellites and then call resetStatelliteViewTemp; until then, readers of satelliteInfos see the
 * previous published cycle.
 */
package com.evlalio.serial.satellite.data

import android.text.TextUtils
import android.util.Log
import java.util.concurrent.ConcurrentHashMap

class GnssInfo {
    var locationInfo: LocationInfo? = LocationInfo()
    var stationInfo: StationInfo? = StationInfo()
    var satelliteInfos: ConcurrentHashMap<String, SatelliteInfo> = ConcurrentHashMap()
    private val satelliteInfoTemp: ConcurrentHashMap<String, SatelliteInfo> = ConcurrentHashMap()

    var dataSource: String? = ""
    var ggaSource: String? = ""

    private var gpsCount = 0
    private var bdCount = 0
    private var glonassCount = 0
    private var galileoCount = 0
    private var sbasCount = 0


    /**
     * Pending staged satellites are published before they are cleared, not discarded.
     */
    fun reset() {
        restLocation()
        resetStatelliteViewTemp()
    }

    fun restLocation(){
        // Requires that locationInfo and stationInfo were not set to null; ggaSource is left
        // unchanged.
        locationInfo!!.reset()
        stationInfo!!.reset()
        dataSource = ""
    }
    fun resetStatelliteViewTemp() {
        synchroSatelliteView()
        gpsCount = 0
        bdCount = 0
        glonassCount = 0
        galileoCount = 0
        satelliteInfoTemp.clear()
    }

    private fun synchroSatelliteView() {
        // An empty staging map leaves both satelliteInfos and satelliteState as they were from the
        // last publish.
        if (satelliteInfoTemp.size > 0) {
            satelliteInfos.clear()
            satelliteInfos.putAll(satelliteInfoTemp)
            var satelliteState = ""
            if (gpsCount > 0) {
                satelliteState += SatelliteType.SATSYS_GPS.lable + gpsCount

            }
            if (bdCount > 0) {


                if (!satelliteState.isEmpty()) {
                    satelliteState += "+"
                }

                satelliteState += SatelliteType.SATSYS_BD.lable + bdCount

            }
            if (glonassCount > 0) {
                if (!satelliteState.isEmpty()) {
                    satelliteState += "+"
                }
                satelliteState += SatelliteType.SATSYS_GLONASS.lable + glonassCount

            }
            if (galileoCount > 0) {
                if (!satelliteState.isEmpty()) {
                    satelliteState += "+"
                }
                satelliteState += SatelliteType.SATSYS_GALILEO.lable + galileoCount

            }
            if (satelliteState.isEmpty()) {
                satelliteState = "0"
            }
            // Counts cover only locked satellites, while the denominator covers all staged ones;
            // e.g. 5 locked GPS and 3 locked BD among 10 staged give "(" + GPS label + "5+" + BD
            // label + "3/10)", and with none locked the result is "(0/10)".
            locationInfo!!.satelliteState = "($satelliteState/${satelliteInfoTemp.size})"
        }
    }


    val satelliteInformation: ConcurrentHashMap<String, SatelliteInfo>
        get() = satelliteInfos

    fun addSatelliteInfo(
        satelliteInfo: SatelliteInfo?
    ) {
        if (satelliteInfo != null) {
            val prn = satelliteInfo.prn
            // A reading is accepted only when prn, signal, azimuth and elevation are all
            // non-empty; prn must also be non-null because of the !!.
            if (prn!!.isNotEmpty() &&
                !TextUtils.isEmpty(satelliteInfo.signal) &&
                !TextUtils.isEmpty(satelliteInfo.azimuth) &&
                !TextUtils.isEmpty(satelliteInfo.elevation)
            ) {

                // Only locked satellites are counted, but every accepted reading is staged below.
                if (SatelliteStatus.SATSTA_LOCK.code == satelliteInfo.getStateStatus().code) {
                    if (SatelliteType.SATSYS_GPS.code == satelliteInfo.getStateType().code) {
                        gpsCount++
                    } else if (SatelliteType.SATSYS_BD.code == satelliteInfo.getStateType().code) {
                        bdCount++
                    } else if (SatelliteType.SATSYS_GLONASS.code == satelliteInfo.getStateType().code) {
                        glonassCount++
                    } else if (SatelliteType.SATSYS_GALILEO.code == satelliteInfo.getStateType().code) {
                        galileoCount++
                    }else if (SatelliteType.SATSYS_SBAS.code == satelliteInfo.getStateType().code) {
                        sbasCount++
                    }
                }
                    Log.i("synchroSatelliteView12","addSatelliteInfo" +satelliteInfo)
                        // A later reading with the same PRN in one cycle replaces the earlier
                        // entry in the map.
                        satelliteInfoTemp.put(satelliteInfo.prn, satelliteInfo)

             }
        }
    }
}
