/*
 * Decoder contract: the parser thread passes each raw sentence to decode, and GNSS receivers
 * register here.
 */
package com.evlalio.serial.cors

interface DataAnalysis {
    @Throws(Exception::class)
    fun decode(data: String)

    fun regGnssChangeisten(receiver: GnssInfoReceiver)
}
