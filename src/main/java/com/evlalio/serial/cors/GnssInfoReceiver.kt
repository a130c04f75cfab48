/*
 * Callback that receives each GnssInfo result a decoder produces.
 */
package com.evlalio.serial.cors

import com.evlalio.serial.satellite.data.GnssInfo

interface GnssInfoReceiver {
    fun onGnssReceive(gnssInfo: GnssInfo)
}
